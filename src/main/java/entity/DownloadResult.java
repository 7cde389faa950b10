/*
 * Carries what EcbDownload.getLastHaircuts hands to ECBImport: a haircut per ISIN and the day it
 * belongs to. The map is null when no day could be downloaded.
 */
package entity;

import java.util.Map;

import org.joda.time.DateTime;

public class DownloadResult
{
	private Map<String, Double> haircuts;

	private DateTime day;

	public Map<String, Double> getHaircuts()
	{
		return haircuts;
	}

	public void setHaircuts(Map<String, Double> haircuts)
	{
		this.haircuts = haircuts;
	}

	public DateTime getDay()
	{
		return day;
	}

	public void setDay(DateTime day)
	{
		this.day = day;
	}

	public DownloadResult()
	{
	}

	public DownloadResult(Map<String, Double> haircuts, DateTime day)
	{
		this.haircuts = haircuts;
		this.day = day;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		// Shows the map's size rather than its entries, so the text stays short however many ISINs
		// arrive.
		builder.append("DownloadResult [haircuts=").append(haircuts != null ? haircuts.size() : "null").append(", day=").append(day).append("]");
		return builder.toString();
	}
}
