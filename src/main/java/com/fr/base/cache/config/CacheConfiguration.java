package com.fr.base.cache.config;

import com.fr.base.XMLable;
import com.fr.base.cache.store.MemoryStoreEvictionPolicy;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * The settings of one FRCache: how many entries it keeps in memory, which it gives up first,
 * and how long an entry lives (time to live since made, time to idle since last used; 0 seconds
 * means no limit).
 */
public class CacheConfiguration implements XMLable {

	private int maxElementsInMemory = 100;
	private int maxElementsOnDisk = 0;
	private MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.LRU;
	private long timeToIdleSeconds = 0;
	private long timeToLiveSeconds = 7200;

	public CacheConfiguration() {
	}

	public int getMaxElementsInMemory() {
		return maxElementsInMemory;
	}

	public void setMaxElementsInMemory(int maxElementsInMemory) {
		this.maxElementsInMemory = maxElementsInMemory;
	}

	public int getMaxElementsOnDisk() {
		return maxElementsOnDisk;
	}

	public void setMaxElementsOnDisk(int maxElementsOnDisk) {
		this.maxElementsOnDisk = maxElementsOnDisk;
	}

	public MemoryStoreEvictionPolicy getMemoryStoreEvictionPolicy() {
		return memoryStoreEvictionPolicy;
	}

	/**
	 * Sets the policy by its name (LRU, LFU, FIFO, DISK_CPT; anything else gives LRU).
	 */
	public void setMemoryStoreEvictionPolicy(String policy) {
		this.memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.fromString(policy);
	}

	public long getTimeToIdleSeconds() {
		return timeToIdleSeconds;
	}

	public void setTimeToIdleSeconds(long timeToIdleSeconds) {
		this.timeToIdleSeconds = timeToIdleSeconds;
	}

	public long getTimeToLiveSeconds() {
		return timeToLiveSeconds;
	}

	public void setTimeToLiveSeconds(long timeToLiveSeconds) {
		this.timeToLiveSeconds = timeToLiveSeconds;
	}

	/**
	 * Takes the settings the JSON holds (maxElementsInMemory, memoryStoreEvictionPolicy,
	 * timeToIdleSeconds, timeToLiveSeconds); absent ones are kept.
	 */
	public void parseJSON(JSONObject jo) throws JSONException {
		if (jo.has("maxElementsInMemory")) {
			setMaxElementsInMemory(jo.getInt("maxElementsInMemory"));
		}
		if (jo.has("memoryStoreEvictionPolicy")) {
			setMemoryStoreEvictionPolicy(jo.getString("memoryStoreEvictionPolicy"));
		}
		if (jo.has("timeToIdleSeconds")) {
			setTimeToIdleSeconds(jo.getLong("timeToIdleSeconds"));
		}
		if (jo.has("timeToLiveSeconds")) {
			setTimeToLiveSeconds(jo.getLong("timeToLiveSeconds"));
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			String value;
			if ((value = reader.getAttr("maxElementsInMemory")) != null) {
				setMaxElementsInMemory(Integer.parseInt(value));
			}
			if ((value = reader.getAttr("maxElementsOnDisk")) != null) {
				setMaxElementsOnDisk(Integer.parseInt(value));
			}
			if ((value = reader.getAttr("memoryStoreEvictionPolicy")) != null) {
				setMemoryStoreEvictionPolicy(value);
			}
			if ((value = reader.getAttr("timeToIdleSeconds")) != null) {
				setTimeToIdleSeconds(Long.parseLong(value));
			}
			if ((value = reader.getAttr("timeToLiveSeconds")) != null) {
				setTimeToLiveSeconds(Long.parseLong(value));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Attr")
				.attr("maxElementsInMemory", maxElementsInMemory)
				.attr("maxElementsOnDisk", maxElementsOnDisk)
				.attr("memoryStoreEvictionPolicy", memoryStoreEvictionPolicy.toString())
				.attr("timeToIdleSeconds", timeToIdleSeconds)
				.attr("timeToLiveSeconds", timeToLiveSeconds)
				.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
