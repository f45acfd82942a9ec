/*
 * Holds one HTTP request target as a flags byte (starting at 1), a trigger byte and a URL whose
 * length setUrl limits to BMXHttpReqModel.JOBS_HTTPRQ_MAX_TARGETURL_LEN.
 */
package de.pelravan.globals.jobdata.jobs.httpreq;

public class HttpReqTargetModel {
	public byte flags = 1;
	public byte trigger;
	public String url;

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public byte getTrigger() {
		return trigger;
	}

	public void setTrigger(byte trigger) {
		this.trigger = trigger;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		// A longer URL keeps only its first max-length characters, and a notice is printed.
		// Shorter URLs are stored as given.
		if (url.length() > BMXHttpReqModel.JOBS_HTTPRQ_MAX_TARGETURL_LEN) {
			url = url.substring(0, BMXHttpReqModel.JOBS_HTTPRQ_MAX_TARGETURL_LEN);
			System.out.println("URL to long. Will be cut to " + url);
		}
		this.url = url;
	}

}
