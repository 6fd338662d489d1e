package com.welrovio.quiltview;

public final class R {
    public static final class attr {
        public static int alignmentMode=0x7f010085;
        public static int childPadding=0x7f01008e;
        public static int columnCount=0x7f010083;
        public static int columnOrderPreserved=0x7f010087;
        public static int layout_column=0x7f01008a;
        public static int layout_columnSpan=0x7f01008b;
        public static int layout_gravity=0x7f01008c;
        public static int layout_row=0x7f010088;
        public static int layout_rowSpan=0x7f010089;
        public static int orientation=0x7f010081;
        public static int rowCount=0x7f010082;
        public static int rowOrderPreserved=0x7f010086;
        public static int scrollOrientation=0x7f01008d;
        public static int useDefaultMargins=0x7f010084;
    }
    public static final class dimen {
        public static int default_gap=0x7f09001d;
    }
    public static final class drawable {
        public static int ic_launcher=0x7f0200f0;
    }
    public static final class id {
        public static int alignBounds=0x7f060019;
        public static int alignMargins=0x7f06001a;
        public static int bottom=0x7f06001c;
        public static int center=0x7f060021;
        public static int center_horizontal=0x7f06001f;
        public static int center_vertical=0x7f06001d;
        public static int clip_horizontal=0x7f060024;
        public static int clip_vertical=0x7f060023;
        public static int end=0x7f060026;
        public static int fill=0x7f060022;
        public static int fill_horizontal=0x7f060020;
        public static int fill_vertical=0x7f06001e;
        public static int horizontal=0x7f060017;
        public static int left=0x7f060012;
        public static int quilt=0x7f060097;
        public static int right=0x7f060013;
        public static int start=0x7f060025;
        public static int top=0x7f06001b;
        public static int vertical=0x7f060018;
    }
    public static final class layout {
        public static int activity_main=0x7f030019;
    }
    public static final class string {
        public static int app_name=0x7f070028;
        public static int hello_world=0x7f070029;
        public static int menu_settings=0x7f07002a;
        public static int title_activity_main=0x7f07002b;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f0a005b;
        public static int AppTheme=0x7f0a005c;
    }
    public static final class styleable {
        /** Attributes that can be used with a GridLayout.
        @see #GridLayout_alignmentMode
        @see #GridLayout_columnCount
        @see #GridLayout_columnOrderPreserved
        @see #GridLayout_orientation
        @see #GridLayout_rowCount
        @see #GridLayout_rowOrderPreserved
        @see #GridLayout_useDefaultMargins
         */
        public static final int[] GridLayout = {
            0x7f010081, 0x7f010082, 0x7f010083, 0x7f010084,
            0x7f010085, 0x7f010086, 0x7f010087
        };
        /**
          <p>This symbol is the offset where the {@link com.welrovio.quiltview.R.attr#alignmentMode}
          attribute's value can be found in the {@link #GridLayout} array.
          @attr name com.welrovio.quiltview:alignmentMode
         */
        public static int GridLayout_alignmentMode = 4;
        /**
          <p>This symbol is the offset where the {@link com.welrovio.quiltview.R.attr#columnCount}
          attribute's value can be found in the {@link #GridLayout} array.
          @attr name com.welrovio.quiltview:columnCount
         */
        public static int GridLayout_columnCount = 2;
        /**
          <p>This symbol is the offset where the {@link com.welrovio.quiltview.R.attr#columnOrderPreserved}
          attribute's value can be found in the {@link #GridLayout} array.
          @attr name com.welrovio.quiltview:columnOrderPreserved
         */
        public static int GridLayout_columnOrderPreserved = 6;
        /**
          <p>This symbol is the offset where the {@link com.welrovio.quiltview.R.attr#orientation}
          attribute's value can be found in the {@link #GridLayout} array.
          @attr name com.welrovio.quiltview:orientation
         */
        public static int GridLayout_orientation = 0;
        /**
          <p>This symbol is the offset where the {@link com.welrovio.quiltview.R.attr#rowCount}
          attribute's value can be found in the {@link #GridLayout} array.
          @attr name com.welrovio.quiltview:rowCount
         */
        public static int GridLayout_rowCount = 1;
        /**
          <p>This symbol is the offset where the {@link com.welrovio.quiltview.R.attr#rowOrderPreserved}
          attribute's value can be found in the {@link #GridLayout} array.
          @attr name com.welrovio.quiltview:rowOrderPreserved
         */
        public static int GridLayout_rowOrderPreserved = 5;
        /**
          <p>This symbol is the offset where the {@link com.welrovio.quiltview.R.attr#useDefaultMargins}
          attribute's value can be found in the {@link #GridLayout} array.
          @attr name com.welrovio.quiltview:useDefaultMargins
         */
        public static int GridLayout_useDefaultMargins = 3;
        /** Per-child layout attributes of a GridLayout.
        @see #GridLayout_Layout_android_layout_width
        @see #GridLayout_Layout_android_layout_height
        @see #GridLayout_Layout_android_layout_margin
        @see #GridLayout_Layout_android_layout_marginLeft
        @see #GridLayout_Layout_android_layout_marginTop
        @see #GridLayout_Layout_android_layout_marginRight
        @see #GridLayout_Layout_android_layout_marginBottom
        @see #GridLayout_Layout_layout_column
        @see #GridLayout_Layout_layout_columnSpan
        @see #GridLayout_Layout_layout_gravity
        @see #GridLayout_Layout_layout_row
        @see #GridLayout_Layout_layout_rowSpan
         */
        public static final int[] GridLayout_Layout = {
            0x010100f4, 0x010100f5, 0x010100f6, 0x010100f7,
            0x010100f8, 0x010100f9, 0x010100fa, 0x7f010088,
            0x7f010089, 0x7f01008a, 0x7f01008b, 0x7f01008c
        };
        /**
          <p>This symbol is the offset where the {@link com.welrovio.quiltview.R.attr#layout_column}
          attribute's value can be found in the {@link #GridLayout_Layout} array.
          @attr name com.welrovio.quiltview:layout_column
         */
        public static int GridLayout_Layout_layout_column = 9;
        /**
          <p>This symbol is the offset where the {@link com.welrovio.quiltview.R.attr#layout_columnSpan}
          attribute's value can be found in the {@link #GridLayout_Layout} array.
          @attr name com.welrovio.quiltview:layout_columnSpan
         */
        public static int GridLayout_Layout_layout_columnSpan = 10;
        /**
          <p>This symbol is the offset where the {@link com.welrovio.quiltview.R.attr#layout_gravity}
          attribute's value can be found in the {@link #GridLayout_Layout} array.
          @attr name com.welrovio.quiltview:layout_gravity
         */
        public static int GridLayout_Layout_layout_gravity = 11;
        /**
          <p>This symbol is the offset where the {@link com.welrovio.quiltview.R.attr#layout_row}
          attribute's value can be found in the {@link #GridLayout_Layout} array.
          @attr name com.welrovio.quiltview:layout_row
         */
        public static int GridLayout_Layout_layout_row = 7;
        /**
          <p>This symbol is the offset where the {@link com.welrovio.quiltview.R.attr#layout_rowSpan}
          attribute's value can be found in the {@link #GridLayout_Layout} array.
          @attr name com.welrovio.quiltview:layout_rowSpan
         */
        public static int GridLayout_Layout_layout_rowSpan = 8;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#layout_width}
          attribute's value can be found in the {@link #GridLayout_Layout} array.

          @attr name android:layout_width
         */
        public static int GridLayout_Layout_android_layout_width = 0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#layout_height}
          attribute's value can be found in the {@link #GridLayout_Layout} array.

          @attr name android:layout_height
         */
        public static int GridLayout_Layout_android_layout_height = 1;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#layout_margin}
          attribute's value can be found in the {@link #GridLayout_Layout} array.

          @attr name android:layout_margin
         */
        public static int GridLayout_Layout_android_layout_margin = 2;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#layout_marginLeft}
          attribute's value can be found in the {@link #GridLayout_Layout} array.

          @attr name android:layout_marginLeft
         */
        public static int GridLayout_Layout_android_layout_marginLeft = 3;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#layout_marginTop}
          attribute's value can be found in the {@link #GridLayout_Layout} array.

          @attr name android:layout_marginTop
         */
        public static int GridLayout_Layout_android_layout_marginTop = 4;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#layout_marginRight}
          attribute's value can be found in the {@link #GridLayout_Layout} array.

          @attr name android:layout_marginRight
         */
        public static int GridLayout_Layout_android_layout_marginRight = 5;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#layout_marginBottom}
          attribute's value can be found in the {@link #GridLayout_Layout} array.

          @attr name android:layout_marginBottom
         */
        public static int GridLayout_Layout_android_layout_marginBottom = 6;
        /** Attributes that can be used with a QuiltView.
        @see #QuiltView_scrollOrientation
        @see #QuiltView_childPadding
         */
        public static final int[] QuiltView = {
            0x7f01008d, 0x7f01008e
        };
        /**
          <p>This symbol is the offset where the {@link com.welrovio.quiltview.R.attr#childPadding}
          attribute's value can be found in the {@link #QuiltView} array.
          @attr name com.welrovio.quiltview:childPadding
         */
        public static int QuiltView_childPadding = 1;
        /**
          <p>This symbol is the offset where the {@link com.welrovio.quiltview.R.attr#scrollOrientation}
          attribute's value can be found in the {@link #QuiltView} array.
          @attr name com.welrovio.quiltview:scrollOrientation
         */
        public static int QuiltView_scrollOrientation = 0;
    };
}
