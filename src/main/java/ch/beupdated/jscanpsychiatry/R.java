package ch.beupdated.jscanpsychiatry;

public final class R {
    public static final class attr {
        public static final int collapsed_height=0x7f010000;
        public static final int drag_scroll_start=0x7f010001;
        public static final int max_drag_scroll_speed=0x7f010002;
        public static final int float_background_color=0x7f010003;
        public static final int remove_mode=0x7f010004;
        public static final int track_drag_sort=0x7f010005;
        public static final int float_alpha=0x7f010006;
        public static final int slide_shuffle_speed=0x7f010007;
        public static final int remove_animation_duration=0x7f010008;
        public static final int drop_animation_duration=0x7f010009;
        public static final int drag_enabled=0x7f01000a;
        public static final int sort_enabled=0x7f01000b;
        public static final int remove_enabled=0x7f01000c;
        public static final int drag_start_mode=0x7f01000d;
        public static final int drag_handle_id=0x7f01000e;
        public static final int fling_handle_id=0x7f01000f;
        public static final int click_remove_id=0x7f010010;
        public static final int use_default_controller=0x7f010011;
        public static final int ptrHeaderStyle=0x7f010012;
        public static final int ptrHeaderBackground=0x7f010013;
        public static final int ptrHeaderHeight=0x7f010014;
        public static final int ptrHeaderTitleTextAppearance=0x7f010015;
        public static final int ptrProgressBarColor=0x7f010016;
        public static final int ptrPullText=0x7f010017;
        public static final int ptrRefreshingText=0x7f010018;
        public static final int ptrReleaseText=0x7f010019;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int ajop=0x7f020000;
        public static final int bjp=0x7f020001;
        public static final int danda=0x7f020002;
        public static final int deletearticlefromfeed=0x7f020003;
        public static final int favouriteoff=0x7f020004;
        public static final int favouriteon=0x7f020005;
        public static final int favouriteselector=0x7f020006;
        public static final int hoheneggklein=0x7f020007;
        public static final int ic_action_about=0x7f020008;
        public static final int ic_action_new=0x7f020009;
        public static final int ic_action_next_item=0x7f02000a;
        public static final int ic_action_previous_item=0x7f02000b;
        public static final int ic_action_unread=0x7f02000c;
        public static final int ic_action_web_site=0x7f02000d;
        public static final int ic_launcher=0x7f02000e;
        public static final int ic_menu_star=0x7f02000f;
        public static final int markallasread=0x7f020010;
        public static final int msdlogo=0x7f020011;
        public static final int na=0x7f020012;
        public static final int no=0x7f020013;
        public static final int npp=0x7f020014;
        public static final int onkozentrum=0x7f020015;
        public static final int psyandpsy=0x7f020016;
        public static final int psythe=0x7f020017;
        public static final int ptr_progress_horizontal_holo_center=0x7f020018;
        public static final int ptr_progress_indeterminate_horizontal_holo=0x7f020019;
        public static final int ptr_progress_primary_holo=0x7f02001a;
        public static final int ptr_progressbar_indeterminate_holo1=0x7f02001b;
        public static final int ptr_progressbar_indeterminate_holo2=0x7f02001c;
        public static final int ptr_progressbar_indeterminate_holo3=0x7f02001d;
        public static final int ptr_progressbar_indeterminate_holo4=0x7f02001e;
        public static final int ptr_progressbar_indeterminate_holo5=0x7f02001f;
        public static final int ptr_progressbar_indeterminate_holo6=0x7f020020;
        public static final int ptr_progressbar_indeterminate_holo7=0x7f020021;
        public static final int ptr_progressbar_indeterminate_holo8=0x7f020022;
        public static final int pubmed=0x7f020023;
        public static final int rssfeed=0x7f020024;
        public static final int yes=0x7f020025;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f04000c;
        public static final int activity_articleview_menu_item_action_addtomyarticles=0x7f040033;
        public static final int activity_articleview_menu_item_action_mailmyself=0x7f040030;
        public static final int activity_articleview_menu_item_action_markunread=0x7f040032;
        public static final int activity_articleview_menu_item_action_next_item=0x7f04002e;
        public static final int activity_articleview_menu_item_action_prev_item=0x7f04002d;
        public static final int activity_articleview_menu_item_action_setmailmyself=0x7f040031;
        public static final int activity_articleview_menu_item_action_share=0x7f04002f;
        public static final int activity_articleview_menu_item_action_showinbrowser=0x7f040034;
        public static final int activity_journalabout=0x7f04000b;
        public static final int activity_journaladd=0x7f04000d;
        public static final int activity_journaladd_addbutton=0x7f040010;
        public static final int activity_journaladd_addbutton_pubmed=0x7f040013;
        public static final int activity_journaladd_addbutton_rss=0x7f040018;
        public static final int activity_journaladd_item_pubmed_root=0x7f040011;
        public static final int activity_journaladd_item_pubmed_searchterm=0x7f040015;
        public static final int activity_journaladd_item_root=0x7f04000e;
        public static final int activity_journaladd_item_rss_feedurl=0x7f04001b;
        public static final int activity_journaladd_item_rss_name=0x7f040019;
        public static final int activity_journaladd_item_rss_root=0x7f040016;
        public static final int activity_journaladd_journalimage=0x7f04000f;
        public static final int activity_journaladd_journalimage_pubmed=0x7f040012;
        public static final int activity_journaladd_journalimage_rss=0x7f040017;
        public static final int activity_journalfeed=0x7f04001c;
        public static final int activity_journallist=0x7f040020;
        public static final int activity_journallist_favourites_journalimage=0x7f040026;
        public static final int activity_journallist_favourites_journalremarks=0x7f040028;
        public static final int activity_journallist_favourites_journaltitle=0x7f040027;
        public static final int activity_journallist_favourites_root=0x7f040025;
        public static final int activity_journallist_item_root=0x7f040021;
        public static final int activity_journallist_journalimage=0x7f040008;
        public static final int activity_journallist_journalremarks=0x7f040024;
        public static final int activity_journallist_journaltitle=0x7f040023;
        public static final int activity_journallist_menu_item_action_add_feed=0x7f040036;
        public static final int activity_journallist_menu_item_action_info=0x7f040035;
        public static final int activity_journallist_sponsor=0x7f040029;
        public static final int activity_journallist_wrapper=0x7f04001f;
        public static final int activity_setmymailaddress_cancel=0x7f04002b;
        public static final int activity_setmymailaddress_ok=0x7f04002c;
        public static final int activity_setmymailaddress_textview=0x7f04002a;
        public static final int articleview_progresscircle=0x7f04000a;
        public static final int articleview_webview=0x7f040009;
        public static final int clickRemove=0x7f040000;
        public static final int flingRemove=0x7f040001;
        public static final int journalActivityCircle=0x7f040022;
        public static final int journalfeed_item_button=0x7f04001d;
        public static final int journalfeed_item_text=0x7f04001e;
        public static final int onDown=0x7f040002;
        public static final int onMove=0x7f040003;
        public static final int onLongPress=0x7f040004;
        public static final int ptr_content=0x7f040005;
        public static final int ptr_progress=0x7f040007;
        public static final int ptr_text=0x7f040006;
        public static final int textView1=0x7f040014;
        public static final int textView2=0x7f04001a;
    }
    public static final class integer {
        public static final int activity_journalfeed_item_text_maxline=0x7f080000;
    }
    public static final class layout {
        public static final int activity_articleview=0x7f030000;
        public static final int activity_journalabout=0x7f030001;
        public static final int activity_journaladd=0x7f030002;
        public static final int activity_journaladd_item=0x7f030003;
        public static final int activity_journaladd_item_pubmed=0x7f030004;
        public static final int activity_journaladd_item_rss=0x7f030005;
        public static final int activity_journalfeed=0x7f030006;
        public static final int activity_journalfeed_item=0x7f030007;
        public static final int activity_journallist=0x7f030008;
        public static final int activity_journallist_item=0x7f030009;
        public static final int activity_journallist_item_myarticles=0x7f03000a;
        public static final int activity_journallist_item_sponsor=0x7f03000b;
        public static final int activity_setmymailaddress=0x7f03000c;
        public static final int default_header=0x7f03000d;
    }
    public static final class menu {
        public static final int activity_articleview_menu=0x7f0a0000;
        public static final int activity_journallist_menu=0x7f0a0001;
    }
    public static final class plurals {
        public static final int journallist_title_loading=0x7f090000;
    }
    public static final class string {
        public static final int JournalLogo=0x7f050004;
        public static final int JournalRemarks=0x7f050006;
        public static final int JournalTitle=0x7f050005;
        /**------------------------------------------------------------------
        Activity: ArticleVew
        ------------------------------------------------------------------*/
        public static final int activity_articleview_addtomyarticles_label=0x7f05000e;
        public static final int activity_articleview_mailmyself_label=0x7f050011;
        public static final int activity_articleview_markunread_label=0x7f050012;
        public static final int activity_articleview_menu_item_action_next_item_label=0x7f05000f;
        public static final int activity_articleview_menu_item_action_prev_item_label=0x7f050010;
        public static final int activity_articleview_setmailmyself_label=0x7f05001f;
        public static final int activity_articleview_showinbrowser_label=0x7f050013;
        public static final int activity_articleview_title=0x7f050008;
        /**------------------------------------------------------------------
        Activity: JournalAbout
        ------------------------------------------------------------------*/
        public static final int activity_journalabout_infopage=0x7f050024;
        public static final int activity_journalabout_title=0x7f05001e;
        /**------------------------------------------------------------------
        Activity: JournalAdd
        ------------------------------------------------------------------*/
        public static final int activity_journaladd_addbutton_label=0x7f05001c;
        public static final int activity_journaladd_item_pubmed_searchterm_label=0x7f050017;
        public static final int activity_journaladd_item_rss_feedimage_label=0x7f05001a;
        public static final int activity_journaladd_item_rss_feedurl_label=0x7f050019;
        public static final int activity_journaladd_item_rss_name_label=0x7f050018;
        public static final int activity_journaladd_pubmed_label=0x7f050016;
        public static final int activity_journaladd_rssfeed_label=0x7f050015;
        public static final int activity_journaladd_title=0x7f05001b;
        /**------------------------------------------------------------------
        Activity: JournalFeed
        ------------------------------------------------------------------*/
        public static final int activity_journalfeed_title=0x7f050007;
        /**------------------------------------------------------------------
        Activity: JournalList
        ------------------------------------------------------------------*/
        public static final int activity_journallist_item_myarticles_label=0x7f05000c;
        public static final int activity_journallist_menu_item_action_add_feed_label=0x7f050014;
        public static final int activity_journallist_menu_item_action_info_label=0x7f05001d;
        /**------------------------------------------------------------------
        Activity: SetMyMailAddress
        ------------------------------------------------------------------*/
        public static final int activity_setmymailaddress_textview_hint=0x7f050020;
        public static final int activity_setmymailaddress_title=0x7f050023;
        public static final int app_name=0x7f050003;
        public static final int articleview_summarytablabel=0x7f050009;
        public static final int articleview_webpagetablabel=0x7f05000a;
        public static final int cancel=0x7f050022;
        public static final int ok=0x7f050021;
        public static final int pull_to_refresh_pull_label=0x7f050000;
        public static final int pull_to_refresh_refreshing_label=0x7f050002;
        public static final int pull_to_refresh_release_label=0x7f050001;
        public static final int refresher_nointernetconnection=0x7f05000b;
        public static final int share_article_label=0x7f05000d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060001;
        public static final int AppTheme=0x7f060002;
        public static final int Widget_PullToRefresh_ProgressBar_Horizontal_Center=0x7f060000;
    }
    public static final class styleable {
        public static final int[] DragSortListView={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
			0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
			0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
			0x7f010010, 0x7f010011
		};
        public static final int DragSortListView_collapsed_height=0;
        public static final int DragSortListView_drag_scroll_start=1;
        public static final int DragSortListView_max_drag_scroll_speed=2;
        public static final int DragSortListView_float_background_color=3;
        public static final int DragSortListView_remove_mode=4;
        public static final int DragSortListView_track_drag_sort=5;
        public static final int DragSortListView_float_alpha=6;
        public static final int DragSortListView_slide_shuffle_speed=7;
        public static final int DragSortListView_remove_animation_duration=8;
        public static final int DragSortListView_drop_animation_duration=9;
        public static final int DragSortListView_drag_enabled=10;
        public static final int DragSortListView_sort_enabled=11;
        public static final int DragSortListView_remove_enabled=12;
        public static final int DragSortListView_drag_start_mode=13;
        public static final int DragSortListView_drag_handle_id=14;
        public static final int DragSortListView_fling_handle_id=15;
        public static final int DragSortListView_click_remove_id=16;
        public static final int DragSortListView_use_default_controller=17;
        public static final int[] PullToRefreshHeader={
			0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
			0x7f010017, 0x7f010018, 0x7f010019
		};
        public static final int PullToRefreshHeader_ptrHeaderBackground=0;
        public static final int PullToRefreshHeader_ptrHeaderHeight=1;
        public static final int PullToRefreshHeader_ptrHeaderTitleTextAppearance=2;
        public static final int PullToRefreshHeader_ptrProgressBarColor=3;
        public static final int PullToRefreshHeader_ptrPullText=4;
        public static final int PullToRefreshHeader_ptrRefreshingText=5;
        public static final int PullToRefreshHeader_ptrReleaseText=6;
    }
}
