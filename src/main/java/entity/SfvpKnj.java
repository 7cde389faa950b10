/*
 * Records the haircut one security had on one download day, a dated history kept beside the
 * current value in Sfvp; ECBImport matches entries to securities by the sfvp number.
 */
package entity;

import java.io.Serializable;
import java.util.Date;

public class SfvpKnj implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * ECBImport never sets this on the entries it creates and only logs it for existing ones.
	 */
	private Integer idsfvpknj;
	private Integer sfvp;
	private String isin;
	private String ecbeligible;
	private Double haircut;
	/**
	 * Holds the download day at its start, the same day ECBImport later uses to load that day's
	 * entries.
	 */
	private Date dan;

	public Integer getIdsfvpknj()
	{
		return idsfvpknj;
	}

	public void setIdsfvpknj(Integer idsfvpknj)
	{
		this.idsfvpknj = idsfvpknj;
	}

	public Integer getSfvp()
	{
		return sfvp;
	}

	public void setSfvp(Integer sfvp)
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

	public Date getDan()
	{
		return dan;
	}

	public void setDan(Date dan)
	{
		this.dan = dan;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("SfvpKnj [idsfvpknj=").append(idsfvpknj).append(", sfvp=").append(sfvp).append(", isin=").append(isin).append(", ecbeligible=").append(ecbeligible).append(", haircut=")
				.append(haircut).append(", dan=").append(dan).append("]");
		return builder.toString();
	}
}
