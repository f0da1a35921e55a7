/*
 * Exercises a BookService built by JdbcServiceFactory over an in-memory H2 database. Its @Query
 * methods return single objects, scalars, lists, raw maps, sets, a uniqueness check and nested
 * merged rows, and the inherited insert and selectById are tested too. Each test starts from the
 * same three books and three chapters.
 */
package shz.spring.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import shz.PRException;
import shz.jdbc.JdbcRepository;
import shz.jdbc.JdbcServer;
import shz.jdbc.annotation.query.Query;

class JdbcServiceFactoryTest {
    /**
     * Entity filled by field name. Equality through toString lets a Set fold rows with identical
     * values.
     */
    static class Book {
        Long id;
        String title;
        Integer pages;

        @Override
        public boolean equals(Object o) {
            return o instanceof Book && o.toString().equals(toString());
        }

        @Override
        public int hashCode() {
            return toString().hashCode();
        }

        @Override
        public String toString() {
            return id + " " + title + " " + pages;
        }
    }

    static class BookTitle {
        String title;
        /**
         * Filled from the BOOK_ID column: copyProperty reduces both BOOK_ID and bookId to bookid,
         * and parse turns the Long value into an int.
         */
        int bookId;
    }

    interface BookService extends JdbcRepository<Book> {
        @Query("SELECT * FROM book WHERE id = :id")
        Book find(long id);

        @Query("SELECT COUNT(*) FROM book WHERE pages > :pages")
        long count(int pages);

        @Query("SELECT COUNT(*) FROM book")
        Long total();

        @Query("SELECT title, id AS book_id FROM book WHERE id = :id")
        BookTitle titleOf(long id);

        @Query("SELECT * FROM book WHERE pages > :pages ORDER BY id")
        List<Book> longerThan(int pages);

        @Query("SELECT title FROM book ORDER BY id")
        List<String> titles();

        @Query("SELECT id, title FROM book WHERE id = :id")
        List rows(long id);

        @Query("SELECT * FROM book UNION ALL SELECT * FROM book")
        Set<Book> twice();

        @Query(value = "SELECT title FROM book WHERE pages > :pages", unique = true)
        String onlyTitle(int pages);

        @Query(value = "SELECT b.title, c.name AS \"chapters.name\" FROM book b JOIN chapter c ON c.book_id = b.id ORDER BY c.id", nested = true, merge = true)
        List withChapters();
    }

    BookService service;

    @BeforeEach
    void setUp() throws Exception {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections.
        dataSource.setURL("jdbc:h2:mem:books;DB_CLOSE_DELAY=-1");
        try (Connection connection = dataSource.getConnection()) {
            // DROP ALL OBJECTS resets the shared database before each test, and the doubled quote
            // in 'Muad''Dib' stores Muad'Dib.
            connection.createStatement().execute("DROP ALL OBJECTS;"
                    + "CREATE TABLE book (id BIGINT PRIMARY KEY, title VARCHAR(100), pages INT);"
                    + "CREATE TABLE chapter (id INT, book_id BIGINT, name VARCHAR(100));"
                    + "INSERT INTO book VALUES (1, 'Dune', 600), (2, 'Emma', 400), (3, 'Ubik', 200);"
                    + "INSERT INTO chapter VALUES (1, 1, 'Arrakis'), (2, 1, 'Muad''Dib'), (3, 2, 'Highbury')");
        }
        service = new JdbcServiceFactory<>(Book.class, BookService.class, new JdbcServer(dataSource)).getObject();
    }

    @Test
    void insertThenSelectById() {
        Book book = service.find(1);
        book.id = 7L;
        // The non-null fields id, title and pages become three columns, so exactly one row is
        // inserted.
        assertEquals(1, service.insert(book));
        assertEquals("7 Dune 600", service.selectById(7L).toString());
    }

    @Test
    void singleRows() {
        assertEquals("2 Emma 400", service.find(2).toString());
        assertNull(service.find(99));
        // Dune with 600 pages and Emma with 400 both pass pages > 300.
        assertEquals(2, service.count(300));
        assertEquals(3L, service.total());
        assertEquals("Ubik", service.titleOf(3).title);
        assertEquals(3, service.titleOf(3).bookId);
    }

    @Test
    void collections() {
        assertEquals("[1 Dune 600, 2 Emma 400]", service.longerThan(300).toString());
        assertEquals(List.of("Dune", "Emma", "Ubik"), service.titles());
        // Raw rows keep H2's uppercase labels, ID and TITLE.
        assertEquals(List.of(Map.of("ID", 1L, "TITLE", "Dune")), service.rows(1));
        // UNION ALL yields six rows, and Book equality collapses them to three.
        assertEquals(3, service.twice().size());
    }

    @Test
    void uniqueThrowsOnTwoRows() {
        assertEquals("Dune", service.onlyTitle(500));
        // Pages over 300 match both Dune and Emma, so unique throws.
        assertThrows(PRException.class, () -> service.onlyTitle(300));
    }

    @Test
    void nestedMergeGathersChildren() {
        // The quoted alias keeps chapters.name in lowercase, and nested splits it at the dot.
        // merge then joins the two Dune rows and gathers their chapter maps into one list.
        assertEquals(List.of(Map.of("TITLE", "Dune", "chapters", List.of(Map.of("name", "Arrakis"), Map.of("name", "Muad'Dib"))),
                Map.of("TITLE", "Emma", "chapters", List.of(Map.of("name", "Highbury")))), service.withChapters());
    }
}
