/*
 * Base for javac annotation processors. init pulls javac's own tree utilities out of the compiler
 * context, so subclasses can read and rewrite syntax trees through the protected fields. Those
 * fields stay null until init has run.
 */
package shz.ast;

import com.sun.tools.javac.api.JavacTrees;
import com.sun.tools.javac.processing.JavacProcessingEnvironment;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Context;
import com.sun.tools.javac.util.Names;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.SourceVersion;

public abstract class BaseAnnotationProcessor extends AbstractProcessor {
    protected Messager messager;
    protected JavacTrees javacTrees;
    protected TreeMaker treeMaker;
    protected MethodHelp methodHelp;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        // The cast needs javac's own ProcessingEnvironment; under any other implementation it
        // throws ClassCastException.
        Context context = ((JavacProcessingEnvironment) processingEnv).getContext();
        this.messager = processingEnv.getMessager();
        this.javacTrees = JavacTrees.instance(context);
        this.treeMaker = TreeMaker.instance(context);
        // MethodHelp shares this TreeMaker and name table, so the trees it builds fit the same
        // compilation.
        this.methodHelp = new MethodHelp(treeMaker, Names.instance(context));
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }
}
