/*
 * Robolectric tests that drive the app's album and photo screens against the server reached
 * through api(). Each test makes fresh accounts with login(), seeds albums or photos with direct
 * api calls, then starts a screen, waits with settle(), and checks rows, toasts, dialogs and the
 * server's own records. login() switches the current user, so the account logged in last is the
 * one viewing. A child screen is opened with next() on the activity that started it. Its result
 * reaches the parent through result(), and only after the child has finished.
 */
package shouji.gexing.groups.main.frontend.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import shouji.gexing.framework.utils.Md5Utils;
import shouji.gexing.groups.main.frontend.ui.setting.AlbumActivity;
import shouji.gexing.groups.main.frontend.ui.setting.AlbumActivityNew;
import shouji.gexing.groups.main.frontend.ui.setting.AlbumListActivity;
import shouji.gexing.groups.main.frontend.ui.setting.CameraFilterActivity;
import shouji.gexing.groups.main.frontend.ui.setting.CreateAlbumActivity;
import shouji.gexing.groups.main.frontend.ui.setting.ImageFilterActivity;
import shouji.gexing.groups.main.frontend.ui.setting.SinglePhotoActivity;
import shouji.gexing.groups.main.frontend.ui.setting.SinglePhotoActivityNew;
import shouji.gexing.groups.main.frontend.ui.user.PersonalCardActivity;

/** Albums and photos (settings → 相册, a card's photos, the older screens, the filters). */
public class AlbumsTest extends AppTestSupport {

	/**
	 * Passes the owner's uid in the "id" extra, then settles so the server's album list has filled
	 * the ListView before anything reads it.
	 */
	static AlbumListActivity list(String id) throws Exception {
		AlbumListActivity a = start(AlbumListActivity.class, new Intent().putExtra("id", id));
		settle();
		return a;
	}

	static ListView albums(Activity a) {
		return (ListView) a.findViewById(R.id.main_activity_album_list_lv_albums);
	}

	/** The album rows as shown ("新建相册", "默认相册 (0)", ...). */
	static List<String> names(Activity a) {
		// Each row's view is built fresh from the adapter instead of reading on-screen children,
		// so rows count even before the list has laid out.
		ListView lv = albums(a);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.main_activity_album_list_item_tv_name)).getText().toString());
		return out;
	}

	/**
	 * Calls the list's long-click listener directly, with a null view and id 0, and returns
	 * whether it consumed the press; the list must have a listener set.
	 */
	static boolean longPress(AdapterView<?> av, int position) {
		return av.getOnItemLongClickListener().onItemLongClick(av, null, position, 0);
	}

	/**
	 * Counts the album entries in data.album of the server's list for uid, without going through
	 * any screen.
	 */
	static int albumsOnServer(String uid) throws Exception {
		return api("app.example", "abaca_module=album&abaca_action=api_list&uid=" + uid).getJSONObject("data").getJSONArray("album").length();
	}

	@Test
	public void ownListHasTheCreateTileUntilTenAlbumsAndAnothersHidesFansOnlyOnes() throws Exception {
		// The other account logs in first and owns a fans-only album; logging in as me then makes
		// me the viewer of their list.
		String other = login();
		api("app.example", "abaca_module=album&abaca_action=api_savealbum&uid=" + other + "&name=fans&allow_visit=fans");
		String me = login();
		// Me sees the create tile before my one default album; in the other account's list the
		// fans-only album is hidden and no create tile shows.
		assertEquals(asList("新建相册", "默认相册 (0)"), names(list(me)));
		AlbumListActivity theirs = list(other);
		assertEquals(asList("默认相册 (0)"), names(theirs));
		assertFalse(longPress(albums(theirs), 0));
		// With no create tile, row 0 of their list is their default album, and it opens without an
		// upload button.
		row(albums(theirs), 0);
		AlbumActivityNew album = (AlbumActivityNew) next(theirs);
		settle();
		assertEquals("默认相册", text(album, "main_album_tv_title"));
		assertNull(find(album, "main_album_ib_upload"));
		// One default plus nine new albums gives ten rows, and at ten the create tile is gone.
		for (int i = 0; i < 9; i++)
			api("app.example", "abaca_module=album&abaca_action=api_savealbum&uid=" + me + "&name=a" + i + "&allow_visit=all");
		List<String> ten = names(list(me));
		assertEquals(10, ten.size());
		assertFalse(ten.contains("新建相册"));
	}

	@Test
	public void createAnAlbumThenEditItsNameAndVisitors() throws Exception {
		String me = login();
		AlbumListActivity list = list(me);
		row(albums(list), 0);
		CreateAlbumActivity create = (CreateAlbumActivity) next(list);
		// With the name still empty, the screen answers with a toast and stays open.
		click(find(create, "完成"));
		assertEquals("请输入专辑名称", toast());
		type(create, "main_activity_create_album_et_name", "旅行");
		click(find(create, "仅粉丝"));
		click(find(create, "完成"));
		settle();
		assertEquals("新建专辑成功", toast());
		// The create screen has finished, so its result goes back to the list, which reloads and
		// shows the new album third.
		result(list, create);
		assertEquals(asList("新建相册", "默认相册 (0)", "旅行 (0)"), names(list));

		// Row 2 is the new album, counting from the create tile at 0 and the default at 1; the
		// long press opens a three-item menu.
		assertTrue(longPress(albums(list), 2));
		assertEquals(asList("编辑相册", "删除相册", "取消"), asList(shadowOf(dialog()).getItems()));
		shadowOf(dialog()).clickOnItem(0);
		CreateAlbumActivity edit = (CreateAlbumActivity) next(list);
		assertEquals("编辑相册", text(edit, "main_activity_create_album_tv_title"));
		// The edit screen marks the saved visitor choice: the fans mark shows and the all mark is
		// hidden.
		assertNotNull(find(edit, "main_activity_create_album_iv_fans"));
		assertNull(find(edit, "main_activity_create_album_iv_all"));
		type(edit, "main_activity_create_album_et_name", "远行");
		click(find(edit, "所有人"));
		click(find(edit, "完成"));
		settle();
		assertEquals("编辑专辑成功", toast());
		result(list, edit);
		assertEquals(asList("新建相册", "默认相册 (0)", "远行 (0)"), names(list));
		// The server lists the default album first, so index 1 is the edited album, now open to
		// all.
		assertEquals("all", api("app.example", "abaca_module=album&abaca_action=api_list&uid=" + me).getJSONObject("data")
				.getJSONArray("album").getJSONObject(1).getString("zhuanji_allow_visit"));
	}

	@Test
	public void longPressDeletesAnAlbumButNotTheDefaultOne() throws Exception {
		String me = login();
		api("app.example", "abaca_module=album&abaca_action=api_savealbum&uid=" + me + "&name=one&allow_visit=all");
		String gone = api("app.example", "abaca_module=album&abaca_action=api_savealbum&uid=" + me + "&name=two&allow_visit=all")
				.getJSONObject("data").getJSONObject("album").getString("zhuanji_id");
		AlbumListActivity list = list(me);
		// Row 1 is the default album, which refuses the long press, so no menu opens.
		assertFalse(longPress(albums(list), 1)); // 默认相册
		assertTrue(longPress(albums(list), 2));
		// Item 1 of the menu is delete; after confirming, "two" moves up to row 2.
		shadowOf(dialog()).clickOnItem(1);
		yes();
		assertEquals("删除成功", toast());
		assertEquals(asList("新建相册", "默认相册 (0)", "two (0)"), names(list));
		assertEquals(2, albumsOnServer(me));
		// deleted elsewhere meanwhile: the server's message, and the row stays
		api("app.example", "abaca_module=album&abaca_action=api_delalbum&uid=" + me + "&albumId=" + gone);
		longPress(albums(list), 2);
		shadowOf(dialog()).clickOnItem(1);
		yes();
		assertEquals("删除失败", toast());
		assertEquals(3, names(list).size());
	}

	@Test
	public void uploadAPhotoSaveItToTheCardAndReturnTheCount() throws Exception {
		String me = login();
		AlbumListActivity list = list(me);
		row(albums(list), 1);
		AlbumActivityNew album = (AlbumActivityNew) next(list);
		settle();
		click(find(album, "main_album_ib_upload"));
		assertEquals("上传图片", shadowOf(dialog()).getTitle());
		// Item 0 opens the gallery; answer() returns the started pick intent and hands back a
		// picture's file Uri as the chosen image.
		shadowOf(dialog()).clickOnItem(0); // 从相册选择
		Intent pick = answer(album, new Intent().setData(Uri.fromFile(picture())));
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		AdapterView<?> grid = (AdapterView<?>) find(album, "main_album_gv_photos");
		assertEquals(1, grid.getAdapter().getCount());
		// The uploaded photo's URL is read from the server because the saved file is named after
		// the MD5 of that URL.
		String url = api("app.example", "abaca_module=album&abaca_action=api_albumpic&uid=" + me + "&albumId="
				+ album.getIntent().getStringExtra("album_id")).getJSONObject("data").getJSONArray("photo").getJSONObject(0).getString("photo_url");

		row(grid, 0);
		// Tapping a photo shows the viewer in a popup window rather than a new activity, so its
		// content view is searched.
		View viewer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("1/1", ((TextView) find(viewer, "main_album_single_photo_tv_count")).getText().toString());
		click(find(viewer, "保存"));
		settle();
		assertEquals("图片已保存到SD卡的“gexing”文件夹下", toast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "gexing/" + Md5Utils.MD5(url) + ".jpg").exists());

		click(find(album, "main_album_ib_upload"));
		shadowOf(dialog()).clickOnItem(1); // 拍照: the camera writes where the app asks
		// Peeking leaves the camera request queued, so the test can move a picture to the path the
		// app asked for before answer() consumes the request.
		Uri out = shadowOf(album).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(picture().renameTo(new File(out.getPath())));
		answer(album, new Intent());
		assertEquals(2, grid.getAdapter().getCount());

		// Back finishes the album screen; handing its result to the list reloads the count to two
		// photos.
		back(album);
		result(list, album);
		assertEquals("默认相册 (2)", names(list).get(1));
	}

	@Test
	public void ownerDeletesAPhotoOthersGetNoMenu() throws Exception {
		String me = login();
		photo(me);
		photo(me);
		AlbumListActivity list = list(me);
		row(albums(list), 1);
		AlbumActivityNew album = (AlbumActivityNew) next(list);
		settle();
		AdapterView<?> grid = (AdapterView<?>) find(album, "main_album_gv_photos");
		assertEquals(2, grid.getAdapter().getCount());
		longPress(grid, 0);
		shadowOf(dialog()).clickOnItem(0); // 删除照片
		yes();
		assertEquals("删除成功", toast());
		assertEquals(1, grid.getAdapter().getCount());

		// A second account opens the same album through the same intent and sees the one photo
		// left.
		login();
		AlbumActivityNew theirs = start(AlbumActivityNew.class, album.getIntent());
		settle();
		grid = (AdapterView<?>) find(theirs, "main_album_gv_photos");
		assertEquals(1, grid.getAdapter().getCount());
		AlertDialog before = dialog();
		longPress(grid, 0);
		// The latest dialog is still the earlier one, so the long press showed no menu to a
		// non-owner.
		assertTrue(dialog() == before);
		// logged out, the album cannot be asked for
		signOut();
		start(AlbumActivityNew.class, album.getIntent());
		assertEquals("获取数据失败", toast());
	}

	@Test
	public void cardPhotoViewerDeletesForTheOwnerAndSaves() throws Exception {
		String me = login();
		photo(me);
		photo(me);
		PersonalCardActivity card = start(PersonalCardActivity.class, new Intent().putExtra("uid", me));
		settle();
		ViewGroup grid = (ViewGroup) find(card, "personal_card_grid");
		// The first child of the grid's first row is the first photo.
		click(((ViewGroup) grid.getChildAt(0)).getChildAt(0));
		SinglePhotoActivityNew viewer = (SinglePhotoActivityNew) next(card);
		// The counter reads position/total; after one deletion it goes from 1/2 to 1/1.
		assertEquals("1/2", text(viewer, "main_album_single_photo_tv_count"));
		click(find(viewer, "保存"));
		settle();
		assertEquals("图片已保存到SD卡的“gexing”文件夹下", toast());
		click(find(viewer, "main_album_single_photo_ib_delete"));
		yes();
		assertEquals("删除成功", toast());
		assertEquals("1/1", text(viewer, "main_album_single_photo_tv_count"));
		back(viewer);
		// On back the viewer finishes with RESULT_OK, and once that reaches the card its first row
		// holds one photo.
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		result(card, viewer);
		assertEquals(1, ((ViewGroup) grid.getChildAt(0)).getChildCount());

		login();
		// Another account opening the same viewer intent gets no delete button.
		SinglePhotoActivityNew other = start(SinglePhotoActivityNew.class, viewer.getIntent());
		assertNull(find(other, "main_album_single_photo_ib_delete"));
	}

	@Test
	public void olderAlbumScreenLoadsAndDeletes() throws Exception {
		String me = login();
		photo(me);
		photo(me);
		// The older album screen takes the owner's uid as "id"; the deletion is checked on the
		// server's album detail endpoint.
		AlbumActivity album = start(AlbumActivity.class, new Intent().putExtra("id", me));
		settle();
		AdapterView<?> grid = (AdapterView<?>) find(album, "main_album_gv_photos");
		assertEquals(2, grid.getAdapter().getCount());
		longPress(grid, 1);
		shadowOf(dialog()).clickOnItem(0);
		yes();
		assertEquals("删除成功", toast());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(1, api("api.example", "abaca_module=album&abaca_action=api_album_detail&id=" + me).getJSONArray("data").length());
	}

	@Test
	public void olderPhotoViewerLoadsAndDeletes() throws Exception {
		String me = login();
		photo(me);
		photo(me);
		SinglePhotoActivity viewer = start(SinglePhotoActivity.class, new Intent().putExtra("id", me));
		settle();
		assertEquals("1/2", ((TextView) viewer.findViewById(R.id.main_album_single_photo_tv_count)).getText().toString());
		// Clicking the bottom bar starts the deletion, which yes() confirms.
		viewer.findViewById(R.id.main_album_single_photo_ll_bottom).performClick();
		yes();
		assertEquals("删除成功", toast());
		assertEquals(1, api("api.example", "abaca_module=album&abaca_action=api_album_detail&id=" + me).getJSONArray("data").length());
	}

	@Test
	public void liveFilterCameraTakesRetakesAndCancels() throws Exception {
		CameraFilterActivity cam = start(CameraFilterActivity.class, null);
		ViewGroup filters = (ViewGroup) find(cam, "rg_buttons");
		// More than 13 filter buttons means index 12 exists.
		assertTrue(filters.getChildCount() > 13);
		click(filters.getChildAt(12)); // an overlay filter
		click(find(cam, "拍照"));
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
		// The shot is saved as IMG_, eight digits, _, six digits, .jpg in MyCameraApp under the
		// public Pictures directory.
		assertEquals(1, dir.list().length);
		assertTrue(dir.list()[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertNotNull(find(cam, "完成"));
		// Retaking deletes that file and brings the shutter button back.
		click(find(cam, "重拍"));
		assertEquals(0, dir.list().length);
		assertNotNull(find(cam, "拍照"));
		// Cancel finishes the camera screen with RESULT_CANCELED.
		click(find(cam, "取消"));
		assertTrue(cam.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cam).getResultCode());
	}

	@Test
	public void imageFilterShowsAPictureOrOpensTheGallery() throws Exception {
		ImageFilterActivity filter = start(ImageFilterActivity.class, new Intent().setData(Uri.fromFile(picture())));
		settle();
		ViewGroup filters = (ViewGroup) find(filter, "rg_buttons");
		assertTrue(filters.getChildCount() > 13);
		click(filters.getChildAt(1));
		View original = find(filter, "原图");
		// The original-image view is pressed, then released, with two separate touch events.
		original.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		original.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		click(find(filter, "取消"));
		assertTrue(filter.isFinishing());

		// Without data in the intent, the screen asks the gallery for a picture, and a cancelled
		// pick finishes it.
		ImageFilterActivity gallery = start(ImageFilterActivity.class, null);
		IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(gallery.isFinishing());
	}
}
