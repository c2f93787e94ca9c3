package shouji.gexing.framework.utils;

/** 自动生成的 R 类 - 用于引用当前项目中的资源
 *
 *  不要修改此文件 / 自动生成的数据。
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02008d;
		public static final int face001 = 0x7f020009;
		public static final int face002 = 0x7f02000a;
		public static final int face003 = 0x7f02000b;
		public static final int face004 = 0x7f02000c;
		public static final int face005 = 0x7f02000d;
		public static final int face006 = 0x7f02000e;
		public static final int face007 = 0x7f02000f;
		public static final int face008 = 0x7f020010;
		public static final int face009 = 0x7f020011;
		public static final int face010 = 0x7f020012;
		public static final int face011 = 0x7f020013;
		public static final int face012 = 0x7f020014;
		public static final int face013 = 0x7f020015;
		public static final int face014 = 0x7f020016;
		public static final int face015 = 0x7f020017;
		public static final int face016 = 0x7f020018;
		public static final int face017 = 0x7f020019;
		public static final int face018 = 0x7f02001a;
		public static final int face019 = 0x7f02001b;
		public static final int face020 = 0x7f02001c;
		public static final int face021 = 0x7f02001d;
		public static final int face022 = 0x7f02001e;
		public static final int face023 = 0x7f02001f;
		public static final int face024 = 0x7f020020;
		public static final int face025 = 0x7f020021;
		public static final int face026 = 0x7f020022;
		public static final int face027 = 0x7f020023;
		public static final int face028 = 0x7f020024;
		public static final int face029 = 0x7f020025;
		public static final int face030 = 0x7f020026;
		public static final int face031 = 0x7f020027;
		public static final int face032 = 0x7f020028;
		public static final int face033 = 0x7f020029;
		public static final int face034 = 0x7f02002a;
		public static final int face035 = 0x7f02002b;
		public static final int face036 = 0x7f02002c;
		public static final int face037 = 0x7f02002d;
		public static final int face038 = 0x7f02002e;
		public static final int face039 = 0x7f02002f;
		public static final int face040 = 0x7f020030;
		public static final int face041 = 0x7f020031;
		public static final int face042 = 0x7f020032;
		public static final int face043 = 0x7f020033;
		public static final int face044 = 0x7f020034;
		public static final int face045 = 0x7f020035;
		public static final int face046 = 0x7f020036;
		public static final int face047 = 0x7f020037;
		public static final int face048 = 0x7f020038;
		public static final int face049 = 0x7f020039;
		public static final int face050 = 0x7f02003a;
		public static final int face051 = 0x7f02003b;
		public static final int face052 = 0x7f02003c;
		public static final int face053 = 0x7f02003d;
		public static final int face054 = 0x7f02003e;
		public static final int face055 = 0x7f02003f;
		public static final int face056 = 0x7f020040;
		public static final int face057 = 0x7f020041;
		public static final int face058 = 0x7f020042;
		public static final int face059 = 0x7f020043;
		public static final int face060 = 0x7f020044;
		public static final int face061 = 0x7f020045;
		public static final int face062 = 0x7f020046;
		public static final int face063 = 0x7f020047;
		public static final int face064 = 0x7f020048;
		public static final int face065 = 0x7f020049;
		public static final int face066 = 0x7f02004a;
		public static final int face067 = 0x7f02004b;
		public static final int face068 = 0x7f02004c;
		public static final int face069 = 0x7f02004d;
		public static final int face070 = 0x7f02004e;
		public static final int face071 = 0x7f02004f;
		public static final int face072 = 0x7f020050;
		public static final int face073 = 0x7f020051;
		public static final int face074 = 0x7f020052;
		public static final int face075 = 0x7f020053;
		public static final int face076 = 0x7f020054;
		public static final int face077 = 0x7f020055;
		public static final int face078 = 0x7f020056;
		public static final int face079 = 0x7f020057;
		public static final int face080 = 0x7f020058;
		public static final int face081 = 0x7f020059;
		public static final int face082 = 0x7f02005a;
		public static final int face083 = 0x7f02005b;
		public static final int face084 = 0x7f02005c;
		public static final int face085 = 0x7f02005d;
		public static final int face086 = 0x7f02005e;
		public static final int face087 = 0x7f02005f;
		public static final int face088 = 0x7f020060;
		public static final int face089 = 0x7f020061;
		public static final int face090 = 0x7f020062;
		public static final int face091 = 0x7f020063;
		public static final int face092 = 0x7f020064;
		public static final int face093 = 0x7f020065;
		public static final int face094 = 0x7f020066;
		public static final int face095 = 0x7f020067;
		public static final int face096 = 0x7f020068;
		public static final int face097 = 0x7f020069;
		public static final int face098 = 0x7f02006a;
		public static final int face099 = 0x7f02006b;
		public static final int face100 = 0x7f02006c;
		public static final int face101 = 0x7f02006d;
		public static final int face102 = 0x7f02006e;
		public static final int face103 = 0x7f02006f;
		public static final int face104 = 0x7f020070;
		public static final int face105 = 0x7f020071;
     }
    public static final class string {
        public static final int app_name=0x7f080006;
    }
    public static final class style {
        /**

                Base application theme, dependent on API level. This theme is replaced
                by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
             
            
                Theme customizations available in newer API levels can go in
                res/values-vXX/styles.xml, while customizations related to
            backward-compatibility can go here.
         
            
                Base application theme for API 11+. This theme completely replaces
                AppBaseTheme from res/values/styles.xml on API 11+ devices.
        API 11 theme customizations can go here. 

                Base application theme for API 14+. This theme completely replaces
                AppBaseTheme from BOTH res/values/styles.xml and
                res/values-v11/styles.xml on API 14+ devices.
        API 14 theme customizations can go here. 
         */
        public static final int AppBaseTheme=0x7f090000;
        /** Application theme.
        All customizations that are NOT specific to a particular API-level can go here. 
         */
        public static final int AppTheme=0x7f090001;
    }
}
