/*
 * Parses one pipe-separated line into key, name, integer rank, weight and score, in that order,
 * and keeps the whole line for comparison. A null line leaves the defaults null, -1 and NaN; fewer
 * than five fields or fields that are not numeric make the constructor throw.
 */
package com.selteza.android.webdata;

public class PipeRecord implements Keyed{

	private String name=null;
	private String key=null;
	private String raw=null;
	private int rank=-1;
	private double weight=Double.NaN;
	private double score=Double.NaN;
	public PipeRecord(String pipedString){
		if(pipedString!=null){
			raw=pipedString;
			key=pipedString.split("\\|")[0];
			name=pipedString.split("\\|")[1];
			rank=Integer.parseInt(pipedString.split("\\|")[2]);
			weight=Double.parseDouble(pipedString.split("\\|")[3]);
			score=Double.parseDouble(pipedString.split("\\|")[4]);
			
		}		
	}
	public String getKey() {
		return key;
	}
	public String getName() {
		return name;
	}
	public int getRank() {
		return rank;
	}
	@Override
	public int compareTo(Object another) {		
		// Compares the whole raw lines, so the order follows the key characters first and then the
		// pipe and the later fields.
		return raw.compareTo(((PipeRecord)another).raw);
	}
	public double getWeight() {
		return weight;
	}
	public double getScore() {
		return score;
	}
	@Override
	public String toString() {
		return name;
	}
	
}
