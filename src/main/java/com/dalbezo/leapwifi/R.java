package com.dalbezo.leapwifi;

public final class R {
    public static final class attr {
        public static final int backgroundColor = 2130771968;
        public static final int keywords = 2130771971;
        public static final int primaryTextColor = 2130771969;
        public static final int refreshInterval = 2130771972;
        public static final int secondaryTextColor = 2130771970;
    }

    public static final class drawable {
        public static final int help = 2130837504;
        public static final int icon = 2130837505;
        public static final int logo = 2130837506;
        public static final int settings = 2130837507;
        public static final int status_bar = 2130837508;
        public static final int wificontrol = 2130837509;
    }

    public static final class id {
        public static final int ad = 2131165196;
        public static final int header = 2131165184;
        public static final int help = 2131165209;
        public static final int helpbody = 2131165189;
        public static final int hidden = 2131165198;
        public static final int list = 2131165193;
        public static final int list_header = 2131165204;
        public static final int list_item = 2131165192;
        public static final int password = 2131165203;
        public static final int password_header = 2131165202;
        public static final int paybutton = 2131165186;
        public static final int popup_nothanks = 2131165206;
        public static final int popup_purchase = 2131165205;
        public static final int reset = 2131165195;
        public static final int save = 2131165194;
        public static final int sendlogs = 2131165188;
        public static final int settings = 2131165208;
        public static final int ssid = 2131165199;
        public static final int ssid_header = 2131165197;
        public static final int supportbutton = 2131165187;
        public static final int uid = 2131165201;
        public static final int uid_header = 2131165200;
        public static final int versionheader = 2131165190;
        public static final int versiontext = 2131165191;
        public static final int webbutton = 2131165185;
        public static final int wificontrol = 2131165207;
    }

    public static final class layout {
        public static final int help = 2130903040;
        public static final int list_item = 2130903041;
        public static final int main = 2130903042;
        public static final int main_header = 2130903043;
        public static final int popup = 2130903044;
    }

    public static final class menu {
        public static final int menu = 2131099648;
    }

    public static final class string {
        public static final int admob_keywords = 2130968577;
        public static final int app_name = 2130968576;
        public static final int copyright = 2130968614;
        public static final int deletewifi = 2130968578;
        public static final int disablewifi = 2130968579;
        public static final int emptylist = 2130968580;
        public static final int enablewifi = 2130968581;
        public static final int enternetworkname = 2130968582;
        public static final int enterpassword = 2130968583;
        public static final int enteruid = 2130968584;
        public static final int help = 2130968585;
        public static final int helpbody = 2130968615;
        public static final int hidden = 2130968586;
        public static final int list = 2130968587;
        public static final int no = 2130968588;
        public static final int notify_text = 2130968589;
        public static final int password = 2130968590;
        public static final int paybutton = 2130968616;
        public static final int popup_body = 2130968591;
        public static final int popup_nothanks = 2130968592;
        public static final int popup_purchase = 2130968593;
        public static final int prefs_ssids = 2130968594;
        public static final int removefailed = 2130968595;
        public static final int removefailedmessage = 2130968596;
        public static final int reset = 2130968597;
        public static final int resetfields = 2130968598;
        public static final int save = 2130968599;
        public static final int savefailed = 2130968600;
        public static final int savefailedmessage = 2130968601;
        public static final int savesucceeded = 2130968602;
        public static final int sendlogs = 2130968603;
        public static final int settings = 2130968604;
        public static final int ssid = 2130968605;
        public static final int status_text = 2130968606;
        public static final int status_ticker = 2130968607;
        public static final int supportbutton = 2130968617;
        public static final int uid = 2130968608;
        public static final int versionheader = 2130968618;
        public static final int versiontext = 2130968619;
        public static final int webbutton = 2130968620;
        public static final int wifidisabled = 2130968609;
        public static final int wifidisabled2 = 2130968610;
        public static final int wifiunknown = 2130968611;
        public static final int wifiwaiting = 2130968612;
        public static final int yes = 2130968613;
    }

    public static final class style {
        public static final int Header = 2131034112;
        public static final int LittleHeader = 2131034113;
        public static final int MyButton = 2131034115;
        public static final int MyEditText = 2131034114;
    }

    public static final class styleable {
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        public static final int[] com_admob_android_ads_AdView = { 2130771968, 2130771969,
                2130771970, 2130771971, 2130771972 };
    }
}
