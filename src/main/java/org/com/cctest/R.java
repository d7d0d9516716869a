package org.com.cctest;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020035;
        public static final int xlistview_arrow=0x7f0200b8;
    }
    public static final class id {
        public static final int ItemText=0x7f0800f8;
        public static final int ItemTitle=0x7f0800f7;
        public static final int LinearLayout01=0x7f0800f4;
        public static final int MyListItem=0x7f0800f6;
        public static final int MyListView=0x7f0800f5;
        public static final int xListView=0x7f080128;
        public static final int xlistview_footer_content=0x7f080129;
        public static final int xlistview_footer_hint_textview=0x7f08012b;
        public static final int xlistview_footer_progressbar=0x7f08012a;
        public static final int xlistview_header_arrow=0x7f080130;
        public static final int xlistview_header_content=0x7f08012c;
        public static final int xlistview_header_hint_textview=0x7f08012e;
        public static final int xlistview_header_progressbar=0x7f080131;
        public static final int xlistview_header_text=0x7f08012d;
        public static final int xlistview_header_time=0x7f08012f;
    }
    public static final class layout {
        public static final int list_item=0x7f030022;
        public static final int listviewactivity=0x7f030023;
        public static final int listviewactivity2listview=0x7f030024;
        public static final int xlistview=0x7f030039;
        public static final int xlistview_footer=0x7f03003a;
        public static final int xlistview_header=0x7f03003b;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        public static final int xlistview_footer_hint_no_more=0x7f060008;
        public static final int xlistview_footer_hint_normal=0x7f060006;
        public static final int xlistview_footer_hint_ready=0x7f060007;
        public static final int xlistview_header_hint_loading=0x7f060004;
        public static final int xlistview_header_hint_normal=0x7f060002;
        public static final int xlistview_header_hint_ready=0x7f060003;
        public static final int xlistview_header_last_time=0x7f060005;
    }
}
