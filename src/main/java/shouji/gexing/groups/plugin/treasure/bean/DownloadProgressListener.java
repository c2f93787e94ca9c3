/*
 * Callback through which a download reports how much has been fetched so far.
 */
package shouji.gexing.groups.plugin.treasure.bean;

public interface DownloadProgressListener {

	public abstract void onDownloadSize(int size);

}
