/*
 * Pairs a URL string with a Meta object, both set once by the package-private constructor.
 */
package com.velbeto.firetube.player.utilities;

public class YtFile {
    private String url = "";
	private Meta meta;
	
	YtFile(Meta meta, String url) {
		this.meta = meta;
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
	
	public Meta getFormat() {
		return meta;
	}
}
