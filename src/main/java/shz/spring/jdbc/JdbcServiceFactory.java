/*
 * Supplies, as a Spring FactoryBean, a singleton proxy for the interface sCls whose calls are
 * served over JDBC. Each call is first matched by name and parameter types against
 * DefaultJdbcRepository and, if a match exists, forwarded to a repository bound to the entity
 * class tCls. Otherwise the method's @Query annotation and arguments are turned into SQL by the
 * server's executor. selectList or selectOne then run that SQL and map rows to the entity, to a
 * single column value or to a copied bean, depending on the declared return type.
 */
package shz.spring.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.FactoryBean;

import shz.AccessibleHelp;
import shz.InterfaceProxy;
import shz.PRException;
import shz.ToList;
import shz.ToObject;
import shz.ToSet;
import shz.Validator;
import shz.jdbc.DefaultJdbcRepository;
import shz.jdbc.EP;
import shz.jdbc.JdbcExecutor;
import shz.jdbc.JdbcRepository;
import shz.jdbc.JdbcServer;
import shz.jdbc.annotation.query.Query;
import shz.spring.BeanContainer;
import shz.tuple.Tuple2;

@SuppressWarnings("unchecked")
public class JdbcServiceFactory<T, S> implements FactoryBean<S> {
    private final Class<T> tCls;
    private final Class<S> sCls;
    private final JdbcServer server;
    private final JdbcRepository<T> repository;

    public JdbcServiceFactory(Class<T> tCls, Class<S> sCls, JdbcServer server) {
        this.tCls = tCls;
        this.sCls = sCls;
        this.server = server;
        this.repository = new DefaultJdbcRepository<>(server, tCls);
    }

    @Override
    public final S getObject() {
        return InterfaceProxy.getProxy(sCls, invocation -> {
            Class<?>[] pTypes = invocation.getMethod().getParameterTypes();
            Method method = null;
            try {
                // A lookup failure of any kind is swallowed and leaves method null, which sends
                // the call down the query path below.
                method = AccessibleHelp.getMethod(DefaultJdbcRepository.class, invocation.getMethod().getName(), pTypes);
            } catch (Throwable ignored) {}
            if (method != null) {
                try {
                    return method.invoke(repository, invocation.getArgs());
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // Reflection errors, including exceptions thrown by the repository method
                    // itself, are rethrown wrapped by PRException.
                    throw PRException.of(e);
                }
            }
            method = invocation.getMethod();
            Query query = method.getAnnotation(Query.class);
            // Parameter names are resolved through BeanContainer and passed, with the arguments
            // and the @Query annotation, to build the SQL text and its values.
            Tuple2<String, Object[]> sqlParams = server.getExecutor().getSqlParams(method, BeanContainer::getParameterNames, invocation.getArgs(), query);

            Class<?> returnType = method.getReturnType();
            Type genericReturnType = method.getGenericReturnType();
            // type stays null unless the return type is parameterized: for List<Long> it becomes
            // Long, while for a raw List it stays null and rows come back as maps.
            Type type = null;
            if (genericReturnType instanceof ParameterizedType) {
                Type[] actualTypeArguments = ((ParameterizedType) genericReturnType).getActualTypeArguments();
                if (actualTypeArguments.length > 0) {
                    type = actualTypeArguments[0];
                }
            }
            Class<?> typeCls = AccessibleHelp.typeToClass(type);
            return server.apply((ep, je) -> {
                // Any Collection return type runs a list query. A Set return type gets the list
                // converted to a set; every other collection type receives the List itself.
                if (Collection.class.isAssignableFrom(returnType)) {
                    List<?> list = selectList(ep, je, typeCls, sqlParams._1, sqlParams._2, query);
                    if (typeCls == null) {
                        return list;
                    }
                    if (Set.class.isAssignableFrom(returnType)) {
                        return ToSet.explicitCollect(list.stream(), list.size());
                    }
                    return list;
                }
                return selectOne(ep, je, returnType, sqlParams._1, sqlParams._2, query);
            });
        });
    }

    private <U> U selectOne(EP ep, JdbcExecutor je, Class<U> cls, String sql, Object[] args, Query query) {
        // The executor reads any class that the entity type is assignable to directly. For a
        // declared return of Long, the row is read as a map and its first value parsed to Long;
        // for other classes, the map's entries are copied onto a new instance.
        if (cls.isAssignableFrom(tCls)) {
            return je.selectOne(ep, cls, false, false, false, sql, args);
        }
        Map<String, ?> map = je.selectOne(ep, null, query.nested(), query.unique(), query.merge(), sql, args);
        if (Validator.isEmpty(map)) {
            return null;
        }
        if (AccessibleHelp.isCommon(cls)) {
            return ToObject.parse(map.values().iterator().next(), cls);
        }
        return ToObject.copyProperty(map, cls);
    }

    private <U> List<U> selectList(EP ep, JdbcExecutor je, Class<U> cls, String sql, Object[] args, Query query) {
        if (cls != null && cls.isAssignableFrom(tCls)) {
            return je.selectList(ep, cls, query.nested(), query.merge(), sql, args);
        }
        List<Map<String, ?>> maps = je.selectList(ep, null, query.nested(), query.merge(), sql, args);
        if (Validator.isEmpty(maps)) {
            // If the map query finds nothing, an immutable empty list is returned.
            return Collections.emptyList();
        }
        if (cls == null) {
            return (List<U>) maps;
        }
        if (AccessibleHelp.isCommon(cls)) {
            return ToList.explicitCollect(maps.stream().map(map -> ToObject.parse(map.values().iterator().next(), cls)), maps.size());
        }
        return ToList.explicitCollect(maps.stream().map(map -> ToObject.copyProperty(map, cls)), maps.size());
    }

    @Override
    public final Class<?> getObjectType() {
        return sCls;
    }

    @Override
    public final boolean isSingleton() {
        return true;
    }
}
