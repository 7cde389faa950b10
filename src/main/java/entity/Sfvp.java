/*
 * Holds one security's stored ECB state: its number, ISIN, eligibility flag and current haircut.
 * ECBImport compares these with each download and saves the record when they differ.
 */
package entity;

import java.io.Serializable;

public class Sfvp implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int sfvp;
	private String isin;
	/**
	 * ECBImport writes "D" when the download has a haircut for this ISIN and "N" when it has none;
	 * a null flag always counts as changed.
	 */
	private String ecbeligible;
	/**
	 * Copied as found, so it becomes null whenever an import sets the flag to "N".
	 */
	private Double haircut;

	public int getSfvp()
	{
		return sfvp;
	}

	public void setSfvp(int sfvp)
	{
		this.sfvp = sfvp;
	}

	public String getIsin()
	{
		return isin;
	}

	public void setIsin(String isin)
	{
		this.isin = isin;
	}

	public String getEcbeligible()
	{
		return ecbeligible;
	}

	public void setEcbeligible(String ecbeligible)
	{
		this.ecbeligible = ecbeligible;
	}

	public Double getHaircut()
	{
		return haircut;
	}

	public void setHaircut(Double haircut)
	{
		this.haircut = haircut;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Sfvp [sfvp=").append(sfvp).append(", isin=").append(isin).append(", ecbeligible=").append(ecbeligible).append(", haircut=").append(haircut).append("]");
		return builder.toString();
	}
	
}
