package shouji.gexing.groups.plugin.wishwall.bean;

/**
 * 愿望列表的回复; the wish screens read the reply with JSONObject, so nothing reads this yet.
 */
public class WishRsponseBean {
}
