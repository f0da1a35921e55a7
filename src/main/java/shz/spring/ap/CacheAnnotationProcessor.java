/*
 * Rewrites, at compile time, the bodies of methods on elements marked @Cacheable so that each call
 * first looks in a named local cache and runs the original code only on a miss. process walks each
 * marked element's javac tree with a TreeTranslator. localCache builds the new statement list,
 * using cacheType to pick the cache class and cacheKey to build the key expression; cacheKey
 * relies on isCommon to choose between String.valueOf and Cache.generateKey. The prologue and the
 * rewritten return statements share the generated locals localCache$_, localCacheKey$_ and
 * result$_ by name.
 */
package shz.spring.ap;

import com.sun.source.tree.Tree;
import com.sun.tools.javac.code.Flags;
import com.sun.tools.javac.code.TypeTag;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.tree.TreeTranslator;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

import shz.PRException;
import shz.Validator;
import shz.ast.BaseAnnotationProcessor;
import shz.ast.MethodHelp;
import shz.cache.Cacheable;

public final class CacheAnnotationProcessor extends BaseAnnotationProcessor {
    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // In the final round there is nothing left to rewrite, so only a note is printed.
        if (roundEnv.processingOver()) {
            this.messager.printMessage(Diagnostic.Kind.NOTE, "processingOver");
        } else {
            for (Element element : roundEnv.getElementsAnnotatedWith(Cacheable.class)) {
                Cacheable cacheable = element.getAnnotation(Cacheable.class);
                // The translator runs over the element's whole tree, so for a class every method
                // inside it is visited, and all of them get the same annotation settings.
                this.javacTrees.getTree(element).accept(new TreeTranslator() {
                    @Override
                    public void visitMethodDef(JCTree.JCMethodDecl jcMethodDecl) {
                        // Constructors, void and body-less methods stay as they are.
                        if (jcMethodDecl.body == null || jcMethodDecl.restype == null || "void".equals(jcMethodDecl.restype.toString())) {
                            super.visitMethodDef(jcMethodDecl);
                            return;
                        }
                        // Every node the tree maker creates from here on gets the method's own
                        // position, so diagnostics on generated code point at this method.
                        treeMaker.pos = jcMethodDecl.pos;
                        ListBuffer<JCTree.JCStatement> statements = new ListBuffer<>();
                        switch (cacheable.cacheType()) {
                            case MAP:
                            case LRU:
                            case LFU: {
                                localCache(cacheable, jcMethodDecl, statements);
                                break;
                            }
                        }
                        // The new block replaces the old body but keeps its flags; the statement
                        // list already holds the original statements in rewritten form.
                        jcMethodDecl.body = treeMaker.Block(jcMethodDecl.body.flags, statements.toList());
                        super.visitMethodDef(jcMethodDecl);
                    }
                });
            }
        }
        // Returning false leaves @Cacheable unclaimed, so other processors still see it.
        return false;
    }

    /**
     * Order matters here: localCacheKey$_ and result$_ must be declared before any rewritten
     * return assigns or reads them. The containsKey check tells a stored null apart from an absent
     * key, so a method whose result was null is not run again for the same key.
     */
    private void localCache(Cacheable cacheable, JCTree.JCMethodDecl jcMethodDecl, ListBuffer<JCTree.JCStatement> statements) {
        // Cache localCache$_ = shz.cache.LocalCache.CACHE.computeIfAbsent(name, k$_ -> new $cacheType(capacity, RefType.valueOf(refType)));
        statements.append(
                methodHelp.varDef(Flags.PARAMETER, "localCache$_", "shz.cache.Cache",
                        methodHelp.apply("shz.cache.LocalCache.CACHE.computeIfAbsent", List.of(
                                treeMaker.Literal(cacheable.name()),
                                treeMaker.Lambda(List.of(
                                        methodHelp.varDef(Flags.LAMBDA_METHOD, "k$_", "String", null)
                                ), methodHelp.block(List.of(
                                        treeMaker.Return(methodHelp.newClass(cacheType(cacheable), List.of(
                                                treeMaker.Literal(TypeTag.INT, cacheable.capacity()),
                                                methodHelp.apply("shz.cache.RefType.valueOf", List.of(treeMaker.Literal(cacheable.refType().name())))
                                        )))
                                )))
                        ))
                ));
        // String localCacheKey$_ = $cacheKey(params);
        statements.append(
                methodHelp.varDef(Flags.PARAMETER, "localCacheKey$_", "String",
                        cacheKey(null, "shz.cache.CacheKey", jcMethodDecl.params, treeMaker, methodHelp))
        );
        // ReturnType result = (ReturnType) localCache.get(localCacheKey);
        statements.append(
                methodHelp.varDef(Flags.PARAMETER, "result$_", jcMethodDecl.restype, treeMaker.TypeCast(jcMethodDecl.restype, methodHelp.apply("localCache$_.get", new String[]{"localCacheKey$_"})))
        );
        // if (result != null) {
        //     return result;
        // }
        statements.append(
                treeMaker.If(methodHelp.apply("java.util.Objects.nonNull", new String[]{"result$_"}), treeMaker.Return(methodHelp.ident("result$_")), null)
        );
        // if (localCache.containsKey(localCacheKey)) {
        //     return null;
        // }
        statements.append(
                treeMaker.If(methodHelp.apply("localCache$_.containsKey", new String[]{"localCacheKey$_"}), treeMaker.Return(treeMaker.Literal(TypeTag.BOT, null)), null)
        );
        // Each return statement of the original body becomes a block that stores the value under
        // the key before returning it, so the next call with equal key parameters hits the cache;
        // all other statements pass through unchanged.
        methodHelp.visit(statements, jcMethodDecl.body, stat -> {
            if (stat.getKind() == Tree.Kind.RETURN) {
                JCTree.JCReturn jcReturn = (JCTree.JCReturn) stat;
                return methodHelp.block(List.of(
                        // result$_ = Validator.off($expr);
                        treeMaker.Exec(methodHelp.assign("result$_", "shz.Validator.off", List.of(jcReturn.expr))),
                        // localCache$_.put(localCacheKey$_, result$_);
                        treeMaker.Exec(methodHelp.apply("localCache$_.put", new String[]{"localCacheKey$_", "result$_"})),
                        // return result$_;
                        treeMaker.Return(methodHelp.ident("result$_"))
                ));
            }
            return stat;
        });
    }

    /**
     * Maps the cache type to the fully qualified class that the generated code instantiates; any
     * value other than MAP, LRU or LFU ends in PRException.impossible.
     */
    private String cacheType(Cacheable cacheable) {
        switch (cacheable.cacheType()) {
            case MAP: {
                return "shz.cache.MapCache";
            }
            case LRU: {
                return "shz.cache.LruCache";
            }
            case LFU: {
                return "shz.cache.LfuCache";
            }
        }
        throw PRException.impossible();
    }

    /**
     * Builds String.join whose first argument ":" is the delimiter, followed by the optional fixed
     * key and one element per key parameter. With key null and parameters (long id, User user),
     * neither annotated, the result is String.join(":", String.valueOf(id),
     * shz.cache.Cache.generateKey(null, user)).
     */
    public static JCTree.JCMethodInvocation cacheKey(String key, String annotationTypeName, List<JCTree.JCVariableDecl> params, TreeMaker treeMaker, MethodHelp methodHelp) {
        ListBuffer<JCTree.JCExpression> list = new ListBuffer<>();
        list.append(treeMaker.Literal(":"));
        if (Validator.nonBlank(key)) {
            list.append(treeMaker.Literal(key));
        }

        // Pulls the list out of a keys attribute: for the argument text keys = {"id", "name"},
        // group 1 captures "id", "name", which analysisValue turns into extra generateKey
        // arguments.
        String regex = "keys\\s*=\\s*\\{?(\\s*\"?\\s*[\\w\\._]+(\\s*\"?\\s*,\\s*\"?\\s*[\\w\\._]+)*\\s*\"?\\s*)\\}?";
        Pattern pattern = Pattern.compile(regex, 0);

        // Once any parameter carries the annotation, only annotated parameters contribute to the
        // key; otherwise every parameter does.
        boolean annotated = false;
        for (JCTree.JCVariableDecl param : params) {
            if (param.mods != null && param.mods.annotations != null) {
                for (JCTree.JCAnnotation annotation : param.mods.annotations) {
                    // The annotation is matched by its resolved type's name, so annotationTypeName
                    // must be fully qualified, as in shz.cache.CacheKey.
                    if (annotation.annotationType != null
                            && annotation.annotationType.type != null
                            && annotationTypeName.equals(annotation.annotationType.type.toString())
                    ) {
                        annotated = true;
                        if (isCommon(param.vartype.toString())) {
                            list.append(methodHelp.apply("String.valueOf", new String[]{param.name.toString()}));
                            continue;
                        }

                        ListBuffer<JCTree.JCExpression> appendKeyList = new ListBuffer<>();
                        appendKeyList.append(treeMaker.Literal(TypeTag.BOT, null));
                        appendKeyList.append(methodHelp.ident(param.name.toString()));
                        if (annotation.args != null && annotation.args.length() > 0) {
                            // Only the first annotation argument is examined, so keys has effect
                            // only when written first.
                            Matcher matcher = pattern.matcher(annotation.args.get(0).toString());
                            if (matcher.find()) {
                                appendKeyList.appendList(methodHelp.analysisValue(matcher.group(1), true));
                            }
                        }
                        list.append(methodHelp.apply("shz.cache.Cache.generateKey", appendKeyList.toList()));
                    }
                }
            }
        }
        if (!annotated) {
            for (JCTree.JCVariableDecl param : params) {
                if (isCommon(param.vartype.toString())) {
                    list.append(methodHelp.apply("String.valueOf", new String[]{param.name.toString()}));
                    continue;
                }
                // Cache.generateKey(null, arg)
                list.append(methodHelp.apply("shz.cache.Cache.generateKey", List.of(
                        treeMaker.Literal(TypeTag.BOT, null),
                        methodHelp.ident(param.name.toString())
                )));
            }
        }
        // String.join(":", $list);
        return methodHelp.apply("String.join", list.toList());
    }

    /**
     * Compares the declared type exactly as written in source, so qualified names such as
     * java.lang.String or generic types do not match and go through Cache.generateKey.
     */
    private static boolean isCommon(String typeName) {
        switch (typeName) {
            case "Boolean":
            case "boolean":
            case "Byte":
            case "byte":
            case "Character":
            case "char":
            case "Short":
            case "short":
            case "Integer":
            case "int":
            case "Long":
            case "long":
            case "Double":
            case "double":
            case "Float":
            case "float":
            case "String":
            case "Number":
            case "BigInteger":
            case "BigDecimal":
            case "TemporalAccessor":
            case "TemporalAdjuster":
            case "LocalDateTime":
            case "Instant":
            case "ZonedDateTime":
            case "Date":
            case "Enum": {
                return true;
            }
        }
        return false;
    }

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        return Collections.singleton(Cacheable.class.getCanonicalName());
    }
}
