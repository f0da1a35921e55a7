/*
 * Thin builders over javac's TreeMaker that turn plain strings into syntax-tree nodes for
 * generated code. Every builder that takes a dotted string goes through select, so types and
 * methods can be named fully qualified. visit is the rewriting side: it copies a method body's
 * statements while swapping their return statements.
 */
package shz.ast;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.tree.TreeTranslator;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Names;

import java.util.Arrays;
import java.util.function.Function;

public final class MethodHelp {
    private final TreeMaker treeMaker;
    private final Names names;

    public MethodHelp(TreeMaker treeMaker, Names names) {
        this.treeMaker = treeMaker;
        this.names = names;
    }

    /**
     * Builds a chain of field selects: "java.util.Map" becomes Select(Select(Ident(java), util),
     * Map), and a name without dots stays a bare identifier.
     */
    private JCTree.JCExpression select(String dottedName) {
        String[] parts = dottedName.split("\\.");
        JCTree.JCExpression expression = ident(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            expression = treeMaker.Select(expression, names.fromString(parts[i]));
        }
        return expression;
    }

    public JCTree.JCIdent ident(String name) {
        return treeMaker.Ident(names.fromString(name));
    }

    public JCTree.JCVariableDecl varDef(long flags, String name, String typeName, JCTree.JCExpression init) {
        return varDef(flags, name, select(typeName), init);
    }

    public JCTree.JCVariableDecl varDef(long flags, String name, JCTree.JCExpression type, JCTree.JCExpression init) {
        return treeMaker.VarDef(treeMaker.Modifiers(flags), names.fromString(name), type, init);
    }

    public JCTree.JCMethodInvocation apply(String methodName, List<JCTree.JCExpression> args) {
        // No explicit type arguments are added; methodName may be a dotted class-and-method name.
        return treeMaker.Apply(List.nil(), select(methodName), args);
    }

    public JCTree.JCMethodInvocation apply(String methodName, String[] argNames) {
        // Each argument is a bare identifier, so every name in argNames must be a variable in
        // scope where the call is placed.
        return apply(methodName, Arrays.stream(argNames).<JCTree.JCExpression>map(this::ident).collect(List.collector()));
    }

    public JCTree.JCNewClass newClass(String className, List<JCTree.JCExpression> args) {
        // There is no enclosing instance and no class body, so this builds a plain new of a named
        // class, never an anonymous one.
        return treeMaker.NewClass(null, List.nil(), select(className), args, null);
    }

    public JCTree.JCBlock block(List<JCTree.JCStatement> statements) {
        return treeMaker.Block(0, statements);
    }

    public JCTree.JCAssign assign(String varName, String methodName, List<JCTree.JCExpression> args) {
        return treeMaker.Assign(ident(varName), apply(methodName, args));
    }

    // The names in "id", "name" or id, name.
    public List<JCTree.JCExpression> analysisValue(String text, boolean literal) {
        // Quotes and all whitespace are removed before splitting on commas, so both "id", "name"
        // and id, name yield id and name. literal chooses string literals instead of identifiers.
        return Arrays.stream(text.replaceAll("[\"\\s]", "").split(","))
                .map(s -> literal ? treeMaker.Literal(s) : ident(s)).collect(List.collector());
    }

    // Appends the statements of block, each return outside lambdas and classes replaced by what function gives.
    public void visit(ListBuffer<JCTree.JCStatement> statements, JCTree.JCBlock block, Function<JCTree.JCStatement, JCTree.JCStatement> function) {
        TreeTranslator translator = new TreeTranslator() {
            @Override
            public void visitReturn(JCTree.JCReturn tree) {
                result = function.apply(tree);
            }

            // Setting result without translating the children stops the descent. A return inside a
            // lambda or local class belongs to that inner body and keeps its meaning.
            @Override
            public void visitLambda(JCTree.JCLambda tree) {
                result = tree;
            }

            @Override
            public void visitClassDef(JCTree.JCClassDecl tree) {
                result = tree;
            }
        };
        for (JCTree.JCStatement statement : block.stats) {
            // translate replaces nested returns inside each statement's own fields, so block's
            // statements are changed in place. Only a top-level return is swapped for a new node
            // in the appended list.
            statements.append(translator.translate(statement));
        }
    }
}
