/*
 * Holds a user's card data: the card info, a list of pictures and a list of family items, each
 * reached through its own getter and setter.
 */
package shouji.gexing.groups.main.frontend.ui.user;

import java.util.ArrayList;
import java.util.List;

import shouji.gexing.groups.main.frontend.ui.family.model.FamilyListItem;

public class PersonalCard {
	private CardInfo cardInfo;

	private ArrayList<Pic> pic_data;

	private List<FamilyListItem> jzInfo;

	public CardInfo getCardInfo() {
		return cardInfo;
	}

	/**
	 * The setter for cardInfo is named setMyInfo, so this pair does not follow the
	 * getCardInfo/setCardInfo naming.
	 */
	public void setMyInfo(CardInfo cardInfo) {
		this.cardInfo = cardInfo;
	}

	public ArrayList<Pic> getPic_data() {
		return pic_data;
	}

	public void setPic_data(ArrayList<Pic> pic_data) {
		this.pic_data = pic_data;
	}

	public List<FamilyListItem> getJzInfo() {
		return jzInfo;
	}

	public void setJzInfo(List<FamilyListItem> jzInfo) {
		this.jzInfo = jzInfo;
	}

}
