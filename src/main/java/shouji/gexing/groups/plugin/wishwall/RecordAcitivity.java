/*
 * Shared base for wish-wall screens that shows up to four posts in fixed slots and reloads them
 * when the microphone hears a blow. onResume builds a fresh RecordThread and starts recording. Its
 * listener posts to mHandler, which calls the subclass's reloadData on the main thread, and
 * needRecord gates those callbacks. Subclasses must call initView before setListener, initText or
 * randomView, because those methods read the slot lists that initView fills. onPause stops and
 * releases the recorder, so each resume creates a new one.
 */
package shouji.gexing.groups.plugin.wishwall;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import shouji.gexing.groups.main.frontend.ui.R;
import shouji.gexing.groups.main.frontend.ui.family.FamilyHomeActivity;
import shouji.gexing.groups.main.frontend.ui.family.itemfinal.TopicActivity;
import shouji.gexing.groups.main.frontend.ui.family.model.FamilyTopicListItem;
import shouji.gexing.groups.plugin.treasure.ModelActivity;

abstract class RecordAcitivity extends ModelActivity implements OnClickListener {

	/**
	 * Three slot backgrounds; randomView picks one for each slot by an index from 0 to 2.
	 */
	public static final int[] PICS = { R.drawable.wish_first_paper, R.drawable.wish_thd_paper,
		R.drawable.wish_sec_paper };
	
	Button back ;
	Button newWihes ;
	ImageButton goto_wishgroup;
	ImageView logo;

	LinearLayout wish_one;
	LinearLayout wish_two;
	LinearLayout wish_three;
	LinearLayout wish_four;
	
	TextView title_one;
	TextView title_two;
	TextView title_three;
	TextView title_four;
	
	/**
	 * titles, contents and layouts are parallel lists in which index i is slot i, filled in the
	 * same order by initView.
	 */
	List<TextView> titles = new ArrayList<TextView>();
	
	TextView content_one;
	TextView content_two;
	TextView content_three;
	TextView content_four;
	
	List<TextView> contents = new ArrayList<TextView>();
	
	ImageView wish_record ;
	
	List<LinearLayout> layouts = new ArrayList<LinearLayout>();
	
	RecordThread recordThread ;
	RecordThread.RecordListener listener;
	
	public Random mRandom = new Random();
	
	List<FamilyTopicListItem> wishes;
	 
	
	
	
	/**
	 * Cleared while a request runs or while the screen is paused; needRefresh ignores blows
	 * whenever it is false.
	 */
	public boolean needRecord = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_default);
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		goto_wishgroup = (ImageButton)getViewById(R.id.goto_wishgroup);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(recordThread != null){
			recordThread.recordStop();
		}
		needRecord = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		listener = new DefaultRecordListener();
		// getInstance returns null when no pairing of sample rate, format and channel initializes
		// the microphone. A new thread is never alive yet, so it is started on every resume.
		recordThread = RecordThread.getInstance(listener);
		if (recordThread != null){
			if (!recordThread.isAlive()){
				recordThread.start();
			}
			recordThread.recordStart();
			needRecord = true;
		}
		else{
			toast("初始化录音失败,不能使用吹一吹功能");
		}
	}

	/**
	 * needRefresh runs on the recording thread, so the message moves to this handler's thread
	 * before reloadData touches any views.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			reloadData();
		}
	};

	class DefaultRecordListener implements RecordThread.RecordListener {

		@Override
		public void needRefresh() {
			if(needRecord){
				mHandler.sendEmptyMessage(0);
			}
			
		}

	}
	
	abstract void reloadData();
	
	void initView(){
		logo = (ImageView)getViewById(R.id.wish_logo);
		back = (Button)getViewById(R.id.wish_back);
		newWihes = (Button)getViewById(R.id.wish_new);
		wish_record = (ImageView)getViewById(R.id.wish_record);
		wish_one = (LinearLayout)getViewById(R.id.wish_one);
		wish_two = (LinearLayout)getViewById(R.id.wish_two);
		wish_three = (LinearLayout)getViewById(R.id.wish_three);
		wish_four = (LinearLayout)getViewById(R.id.wish_four);
		
		layouts.add(wish_one);
		layouts.add(wish_two);
		layouts.add(wish_three);
		layouts.add(wish_four);
		
		title_one = (TextView)getViewById(R.id.wish_one_title);
		title_two = (TextView)getViewById(R.id.wish_two_title);
		title_three = (TextView)getViewById(R.id.wish_three_title);
		title_four = (TextView)getViewById(R.id.wish_four_title);
		
		titles.add(title_one);
		titles.add(title_two);
		titles.add(title_three);
		titles.add(title_four);
		
		content_one = (TextView)getViewById(R.id.wish_one_content);
		content_two = (TextView)getViewById(R.id.wish_two_content);
		content_three = (TextView)getViewById(R.id.wish_three_content);
		content_four = (TextView)getViewById(R.id.wish_four_content);
		
		contents.add(content_one);
		contents.add(content_two);
		contents.add(content_three);
		contents.add(content_four);
		
	}
	
	
	public void initText(){
		// onDestroy empties contents, so a response that arrives after destruction returns here
		// instead of writing to views that are gone.
		if(isFinishing() || contents.size() == 0 || contents.size() == 0 || layouts.size() == 0){
			return;
		}
		for(int i = 0 ; i < wishes.size() ; i++){
			titles.get(i).setText(Html.fromHtml(wishes.get(i).getTitle()));
			contents.get(i).setText(Html.fromHtml(wishes.get(i).getContent()));
		}
		// Slots beyond the returned items are blanked, so a short page does not leave text from
		// the previous page.
		for(int i = wishes.size() ; i < titles.size() ; i++){
			titles.get(i).setText("");
			contents.get(i).setText("");
		}
	};
	
	public void randomView(){
		int[] arr = new int[4];
		// nextInt(3) gives 0 to 2, and each of the four slots gets its own draw, so two slots can
		// share a background.
		for(int i = 0 ; i < 4 ; i++){
			arr[i] = Math.abs(mRandom.nextInt(3));
		}
		for(int i = 0 ; i < wishes.size() ; i++){
			layouts.get(i).setBackgroundResource(PICS[arr[i]]);
			layouts.get(i).setTag(wishes.get(i));
		}
		// A null tag makes gotoWishDetail do nothing, so tapping an empty slot is ignored.
		for(int i = wishes.size() ; i < layouts.size() ; i++){
			layouts.get(i).setTag(null);
		}
	}
	
	
	public void setListener(){
		back.setOnClickListener(this);
		newWihes.setOnClickListener(this);
		// Assumes initView has already put all four slots into layouts.
		for(int i = 0 ; i < 4;i++){
			layouts.get(i).setOnClickListener(this);
		}
		goto_wishgroup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),FamilyHomeActivity.class);
				intent.putExtra("jid", JID);
				startActivity(intent);
				animationForNew();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		// Slot taps are matched by identity against layouts before the id switch, because the
		// switch has no case for the slots.
		if(layouts.contains(v)){
			gotoWishDetail((FamilyTopicListItem)v.getTag());
		}else{
			switch (v.getId()) {
			case R.id.wish_back:
				finish();
				animationForOld();
				break;
			case R.id.wish_new:
				gotoWishEdit();
				break;
			default:
				break;
			}
		}
	}
	
	
	private void gotoWishEdit(){
		Intent intent = new Intent(getApplicationContext(),WishEditActivity.class);
		startActivity(intent);
		animationForNew();
	}
	
	public void gotoWishDetail(FamilyTopicListItem wish){
		if(wish != null){
			Intent intent = new Intent(getApplicationContext(),TopicActivity.class);
			intent.putExtra("jid", JID);
			intent.putExtra("pid", wish.getPid());
			startActivity(intent);
			animationForNew();
		}
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		titles.clear();
		contents.clear();
	}
	
	
}
