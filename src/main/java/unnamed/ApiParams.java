/*
 * Gives RequestParams the name ApiParams and adds no members of its own.
 */
package unnamed;

public class ApiParams extends RequestParams {
}
