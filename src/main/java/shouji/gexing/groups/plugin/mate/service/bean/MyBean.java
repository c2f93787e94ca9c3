/*
 * Serializable holder that groups one user's info with two saved points, a home and a school, so
 * all three can be passed together as a single object.
 */
package shouji.gexing.groups.plugin.mate.service.bean;

import java.io.Serializable;

public class MyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Home and school use the same point type, so the same code can read either one.
	 */
	private MyInfoBean user;
	private MyPointBean myhome;
	private MyPointBean myschool;
	
	public MyInfoBean getUser() {
		return user;
	}
	public void setUser(MyInfoBean user) {
		this.user = user;
	}
	public MyPointBean getMyhome() {
		return myhome;
	}
	public void setMyhome(MyPointBean myhome) {
		this.myhome = myhome;
	}
	public MyPointBean getMyschool() {
		return myschool;
	}
	public void setMyschool(MyPointBean myschool) {
		this.myschool = myschool;
	}
}
