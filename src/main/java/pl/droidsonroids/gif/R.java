package pl.droidsonroids.gif;

/**
 * Helper class used to fetch the correct int resource from the public static final ints defined here.
 */
public final class R {
    public static final class attr {
        public static final int freezesAnimation = 0x7f01000d;
        public static final int gifSource = 0x7f01000b;
        public static final int isOpaque = 0x7f01000c;
    }

    /**
     * Attributes used in {@link GifTextureView}.
     */
    public static final class styleable {
        /**
         * Attributes that can be used with a GifTextureView
         * Includes the following attributes:
         * <p/>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td>{@code pl.droidsonroids.gif:gifSource}</td><td> </td></tr>
         * <tr><td>{@code pl.droidsonroids.gif:isOpaque}</td><td> </td></tr>
         * </table>
         *
         * @see #GifTextureView_gifSource
         * @see #GifTextureView_isOpaque
         */
        public static final int[] GifTextureView = {
            0x7f01000b, 0x7f01000c
        };
        /**
         * <p>This symbol is the offset where the {@link pl.droidsonroids.gif.R.attr#gifSource}
         * attribute's value can be found in the {@link #GifTextureView} array.
         */
        public static final int GifTextureView_gifSource = 0;
        /**
         * <p>This symbol is the offset where the {@link pl.droidsonroids.gif.R.attr#isOpaque}
         * attribute's value can be found in the {@link #GifTextureView} array.
         */
        public static final int GifTextureView_isOpaque = 1;
        /**
         * Attributes that can be used with a GifView.
         * Includes the following attributes:
         * <p/>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td>{@code pl.droidsonroids.gif:freezesAnimation}</td><td> </td></tr>
         * </table>
         *
         * @see #GifView_freezesAnimation
         */
        public static final int[] GifView = {
            0x7f01000d
        };
        /**
         * <p>This symbol is the offset where the {@link pl.droidsonroids.gif.R.attr#freezesAnimation}
         * attribute's value can be found in the {@link #GifView} array.
         */
        public static final int GifView_freezesAnimation = 0;
    }
}
