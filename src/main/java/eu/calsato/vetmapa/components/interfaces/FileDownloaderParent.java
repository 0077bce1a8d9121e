/*
 * Callback that receives a single success flag for a file download.
 */
package eu.calsato.vetmapa.components.interfaces;

public interface FileDownloaderParent {
	public void afterFileDownload(boolean success);
}
