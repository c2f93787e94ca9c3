/*
 * Keeps one FamilyNum row per family id in a FinalDb store, holding an oldNum and a betweenNum
 * count for that family. SaveNum calls findFamily, which scans every row returned by
 * findAllFamilyNum, and then either inserts a new row or updates the found one under its id.
 * deleteAll walks the same full list and removes rows one at a time through deleteNumObject. Every
 * method except printf catches exceptions and reports failure as null or false instead of
 * throwing.
 */
package shouji.gexing.groups.main.frontend.ui.family.db;

import java.util.List;

import net.tsz.afinal.FinalDb;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.groups.main.application.GeXingApplication;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyNum;

/**
 * 家族条数记录数据库
 */
public class GeXingFamily_OldNumDB {

	public FinalDb db = null;

	public GeXingFamily_OldNumDB() {
		db = FinalDb.create(GeXingApplication.getInstance());
	}
	
	/**
	 * 保存家族条数记录
	 * 
	 * @param fid
	 *            家族id
	 * @param oldnum
	 *            最近打开的条数量
	 * @param betweenNum
	 *            用来记录刚打开的列表上面（自己发布的）的条数
	 * @return 保存的记录，参数为空或出错时为null
	 */
	public FamilyNum SaveNum(String fid, String oldnum, String betweenNum) {
		FamilyNum user = null;
		// A null, empty or whitespace-only argument returns null before the database is touched;
		// for example, fid "  " gives null.
		if(fid==null||fid.trim().equals("")){
			return user;
		}
		if(oldnum==null||oldnum.trim().equals("")){
			return user;
		}
		if(betweenNum==null||betweenNum.trim().equals("")){
			return user;
		}
		try {
			// Whether a row for fid already exists decides below between inserting and updating.
			FamilyNum familyuser = findFamily(fid);
			user = new FamilyNum();
			user.setFid(fid);
			user.setOldNum(oldnum);
			user.setBetweenNum(betweenNum);
			if (familyuser == null) {
				db.save(user);
			} else {
				// Copying the stored id makes update overwrite that row, so saving the same fid
				// twice leaves one row, not two.
				user.setId(familyuser.getId());
				db.update(user);
			}
		} catch (Exception e) {
			// Any failure in the lookup, save or update returns null, the same result as blank
			// input.
			user = null;
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 查找所有家族条数记录.
	 * 
	 * @return List<FamilyNum>
	 */
	public List<FamilyNum> findAllFamilyNum() {
		List<FamilyNum> familylist = null;
		try {
			familylist = db.findAll(FamilyNum.class);
		} catch (Exception e) {
			e.printStackTrace();
			DebugUtils.error("err family", e.getMessage());
			familylist = null;
		}
		return familylist;
	}
	
	/**
	 * 通过家族id查询到相对应的条数...
	 * @param fid 家族id
	 * @return 找到的记录，没有时为null
	 */
	public FamilyNum findFamily(String fid) {
		FamilyNum familyuser = null;
		// Unlike SaveNum, this check does not trim, so a whitespace fid still goes on to the scan.
		if(fid==null||fid.equals("")){
			return familyuser;
		}
		try {
			// A linear scan that returns the first row whose fid matches. If the list is null, the
			// size() call throws and the catch leaves the result null.
			List<FamilyNum> familylist = findAllFamilyNum();
			for (int i = 0; i < familylist.size(); i++) {
				FamilyNum item = familylist.get(i);
				if(item.getFid().equals(fid)){
					familyuser = item;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return familyuser;
	}
	
	/**
	 * 删除一个表的家族记录
	 * 
	 * @param entity
	 * @return
	 */
	public boolean deleteNumObject(FamilyNum entity) {
		// The result is true unless delete throws.
		boolean isDel = true;
		try {
			db.delete(entity);
		} catch (Exception e) {
			isDel = false;
			e.printStackTrace();
		}
		return isDel;
	}
	
	public boolean deleteAll() {
		boolean isDel = true;
		try {
			List<FamilyNum> familyNumlist = findAllFamilyNum();
			// One failed delete sets the result to false, but the loop goes on deleting the
			// remaining rows.
			for (int i = 0; i < familyNumlist.size(); i++) {
				FamilyNum entity = familyNumlist.get(i);
				if (!deleteNumObject(entity)) {
					isDel = false;
				}
			}
		} catch (Exception e) {
			isDel = false;
			e.printStackTrace();
		}
		return isDel;
	}
	
	/**
	 * Writes the row count, then each row's fid, oldNum and betweenNum, to DebugUtils.error under
	 * one fixed tag.
	 */
	public void printf() {
		List<FamilyNum> userlist = findAllFamilyNum();
		DebugUtils.error("GeXingSSO_UserObject",
				"userList size = " + userlist.size());
		for (int i = 0; i < userlist.size(); i++) {
			FamilyNum user = userlist.get(i);
			DebugUtils.error("GeXingSSO_UserObject",
					"userId = " + user.getFid());
			DebugUtils.error("GeXingSSO_UserObject",
					"userEmail = " + user.getOldNum());
			DebugUtils.error("GeXingSSO_UserObject",
					"userPassWord = " + user.getBetweenNum());
		}
	}
}
