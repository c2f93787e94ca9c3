/*
 * Background thread that listens to the microphone and signals its listener when the sound level
 * looks like a blow. getInstance picks the first working recorder setting and recordStart begins
 * capture. run then averages sound energy over short windows until the stop flag is set. The
 * recorder is static, so each new instance replaces the one that every instance reads.
 */
package shouji.gexing.groups.plugin.wishwall;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class RecordThread extends Thread {

	public static RecordThread record;

	private static AudioRecord audioRecord;

	private int bufferSize = 100;

	private RecordListener listener;

	private volatile boolean stop = false;

	private static int BLOW_BOUNDARY = 2800;
	private static int MAX_BOUNDARY = 4000;
	/**
	 * Tried in this order, each with 8-bit then 16-bit PCM and mono then stereo. The first setting
	 * that initializes wins, and recorders that fail are released.
	 */
	private static int mSampleRates[] = { 8000, 16000, 11025, 22050, 44100 };

	interface RecordListener {
		void needRefresh();
	}

	private RecordThread(RecordListener listener) {
		audioRecord = findAudioRecord();
		this.listener = listener;
	}

	public static RecordThread getInstance(RecordListener listener) {
		record = new RecordThread(listener);
		return audioRecord ==null ? null : record;		
	}

	public AudioRecord findAudioRecord() {
   		for (int rate : mSampleRates) {
   			for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT }) {
   				for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO }) {
    				try {
    					bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
   						if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
   							AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig, audioFormat, bufferSize);
   							if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
   								return recorder;
   							recorder.release();
   							}
   				   		} catch (Exception e) {}
   					}
   				}
		}
   		return null;
   	}
	
	public void stopRecord(){
		this.stop = true;
	}
	
	public boolean getRecordStatus(){
		return stop;
	}
	
	public void recordStart(){
		audioRecord.startRecording();
		stop = false;
	}
	
	public void recordStop(){
		audioRecord.stop();
		audioRecord.release();
		stop = true;
		bufferSize = 100 ;
	}

	
	@Override
	public void run() {
		stop = false;
		try {
			byte[] buffer = new byte[bufferSize];
			int total = 0;
			int number = 0;

			while (true) {
				if (stop) {
					break;
				}else{
					number++;
					sleep(8);
					long currenttime = System.currentTimeMillis();
					// Adding one keeps the divisor above zero when read returns 0.
					int r = audioRecord.read(buffer, 0, bufferSize) + 1;
					int v = 0;
					for (int i = 0; i < buffer.length; i++) {
						  // Sums the squared byte values over the whole buffer. With 100 bytes of
						  // value 50 and 100 bytes read, v is 250000 and value is 250000 / 101 =
						  // 2475.
						  v += buffer[i] * buffer[i];
					}
					Integer value = Integer.valueOf(v / r);

					total += value;
					long endtime = System.currentTimeMillis();
					// The timing covers only one read. Normally reads 1 to 5 continue, and the
					// sixth read closes a window whose average is taken over six values.
					if ((endtime - currenttime < 500) && number <= 5){
						continue;
					}else {
						int tmp = total / number;
						total = 0;
						number = 0;
						System.out.println(tmp + "............");;
						if(tmp > BLOW_BOUNDARY && tmp < MAX_BOUNDARY){
							listener.needRefresh();
							// The next window starts empty, so its average divides by exactly
							// the number of reads that were summed.
							number = 0;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
