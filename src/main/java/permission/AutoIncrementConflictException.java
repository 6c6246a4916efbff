/*
 * Thrown by Table.buildCreateSql when a table has an auto-increment column and other primary-key
 * columns.
 */
package permission;

public class AutoIncrementConflictException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    AutoIncrementConflictException(Table table) {
        super(table.name + "这个表已经设置了一个自增主键，你丫的还想加多一个联合主键？对不起,SQLite不支持。");
    }
}
