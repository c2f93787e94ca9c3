/*
 * Lists the fixed web pages the app can open, each pairing a display title (key) with a page
 * address (value). WebViewActivity shows the key as its title and loads the value, except for
 * question_url, whose address comes from the intent instead.
 */
package shouji.gexing.groups.main.frontend.ui.universal;

public enum Action {

    gexing_server("服务条款","http://m.portal.example/t/server.html"),
    publish_licence("用户协议","http://www.portal.example/about/publishlicence/"),
    about_group("关于家族","http://www.portal.example/abaca/view/publish.jz.php"),
    disclaimer("免责声明","http://www.portal.example/about/shengming/"),
    get_password("找回密码","http://m.portal.example/t/get_password.html"),


    gexing_rule("社区原则","http://www.portal.example/about/yuanze/"),
    gexing_faq("常见问题","http://www.portal.example/help.php?action=ask"),

    question_url("问卷调查",""),

    treasure_url("封印","http://m.portal.example/fengyin.html"),

    ;
    private String mIntKey;

    private String mIntValue;

    Action(final String modeString,String value) {
        mIntKey = modeString;
        mIntValue = value;
    }

    public String getValue() {
        return mIntValue;
    }
    public String getKey() {
        return mIntKey;
    }
}
