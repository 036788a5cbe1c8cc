/*
 * Holds the pending form query until PageLoader's constructor reads and empties it.
 */
package forum;

/**
 * 表单提交的查询串（"&名=值..."），由下一次页面载入使用一次后清空
 */
public class QueryStore {

	public static String query = "";
}
