package de.solraria.messaging;

/**
 * Plain data holder with four public fields and no behavior.
 */
public class VersionCheckResponseBean {
	
	public String Path;
	public String Key;
	public String Flag;
	public int Status;

	
}
