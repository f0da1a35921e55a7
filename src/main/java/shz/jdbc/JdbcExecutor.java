/*
 * Runs SQL over a connection supplied by the caller and turns result rows into maps or objects.
 * getSqlParams rewrites the :name markers of a @Query into JDBC placeholders with matching
 * arguments. selectList reads each row into an ordered column map, can split dotted labels into
 * nested maps and merge rows, then maps rows through ToObject.copyProperty unless cls is null.
 * Each prepared statement is closed here; the connection is not.
 */
package shz.jdbc;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import shz.PRException;
import shz.ToList;
import shz.ToObject;
import shz.jdbc.annotation.query.Query;
import shz.tuple.Tuple2;

@SuppressWarnings("unchecked")
public class JdbcExecutor {
    private static final Pattern PARAM = Pattern.compile(":(\\w+)");

    /**
     * A marker whose name is not a parameter of method stays in the text, and a name used twice
     * adds its argument twice, because values follows marker order. For example, ":pages" with
     * names [pages] and args [300] gives "pages > ?" and [300].
     */
    public Tuple2<String, Object[]> getSqlParams(Method method, Function<Method, String[]> namesFunction, Object[] args, Query query) {
        List<String> names = Arrays.asList(namesFunction.apply(method));
        List<Object> values = new ArrayList<>();
        String sql = PARAM.matcher(query.value()).replaceAll(m -> {
            int i = names.indexOf(m.group(1));
            if (i < 0) {
                return m.group();
            }
            values.add(args[i]);
            return "?";
        });
        return new Tuple2<>(sql, values.toArray());
    }

    public <T> List<T> selectList(EP ep, Class<T> cls, boolean nested, boolean merge, String sql, Object... args) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement ps = prepare(ep, sql, args); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String label = md.getColumnLabel(i);
                    // Only the first dot splits. With nested, the label chapters.name puts name
                    // into a map under chapters; without nested, every label is kept whole.
                    int dot = nested ? label.indexOf('.') : -1;
                    if (dot < 0) {
                        row.put(label, rs.getObject(i));
                    } else {
                        ((Map<String, Object>) row.computeIfAbsent(label.substring(0, dot), k -> new LinkedHashMap<>())).put(label.substring(dot + 1), rs.getObject(i));
                    }
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw PRException.of(e);
        }
        if (merge) {
            rows = merge(rows);
        }
        // A null cls returns the raw column maps, with labels as the driver reports them.
        return cls == null ? (List<T>) rows : ToList.explicitCollect(rows.stream().map(row -> ToObject.copyProperty(row, cls)), rows.size());
    }

    public <T> T selectOne(EP ep, Class<T> cls, boolean nested, boolean unique, boolean merge, String sql, Object... args) {
        List<T> list = selectList(ep, cls, nested, merge, sql, args);
        // unique rejects only two or more rows. An empty result gives null, and otherwise the
        // first row is returned.
        if (unique && list.size() > 1) {
            throw new PRException("more than one row: " + sql);
        }
        return list.isEmpty() ? null : list.get(0);
    }

    public int update(EP ep, String sql, Object... args) {
        try (PreparedStatement ps = prepare(ep, sql, args)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw PRException.of(e);
        }
    }

    private static PreparedStatement prepare(EP ep, String sql, Object[] args) throws SQLException {
        PreparedStatement ps = ep.connection().prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            // JDBC parameters are 1-based, so args[0] fills the first placeholder.
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    // Rows equal in their plain values become one, each nested map gathered into a list under its key.
    private static List<Map<String, Object>> merge(List<Map<String, Object>> rows) {
        // The target starts as a copy of the plain-value key, so adding lists to it leaves the
        // key's hash unchanged. Two Dune rows, one with chapter Arrakis and one with Muad'Dib,
        // become one row.
        Map<Map<String, Object>, Map<String, Object>> merged = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> plain = new LinkedHashMap<>(row);
            plain.values().removeIf(v -> v instanceof Map);
            Map<String, Object> target = merged.computeIfAbsent(plain, LinkedHashMap::new);
            row.forEach((k, v) -> {
                if (v instanceof Map) {
                    ((List<Object>) target.computeIfAbsent(k, x -> new ArrayList<>())).add(v);
                }
            });
        }
        return new ArrayList<>(merged.values());
    }
}
