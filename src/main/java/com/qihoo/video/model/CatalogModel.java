/*
 * Byte constants numbering content catalogs from 0 to 4; no behavior.
 */
package com.qihoo.video.model;

public class CatalogModel {
    public static final byte CATALOG_SHORT = 0;
    public static final byte CATALOG_MOVIE = 1;
    public static final byte CATALOG_TV = 2;
    public static final byte CATALOG_VARIETY = 3;
	public static final byte CATALOG_CARTOON = 4;
}
