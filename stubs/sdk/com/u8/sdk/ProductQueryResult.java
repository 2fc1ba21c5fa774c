/* Stand-in for the U8 channel framework's ProductQueryResult: the type of the product-query
 * callback in U8InitListener; nothing here queries products. */
package com.u8.sdk;

public class ProductQueryResult {
}
