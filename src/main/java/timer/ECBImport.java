/*
 * Pulls the latest ECB haircut list and reconciles it with the stored securities.
 * downloadAndImport opens the shared database connection, then builds the downloader and both DAOs
 * on that connection. importFromECB then walks every Sfvp, updating its eligibility flag and
 * haircut and keeping a dated SfvpKnj entry for the download day. Errors are logged rather than
 * rethrown, and the connection is closed in every case.
 */
package timer;

import app.Log;

import dao.SfvpDAO;
import dao.SfvpKnjDAO;

import db.DB;

import entity.DownloadResult;
import entity.Sfvp;
import entity.SfvpKnj;

import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ECBImport
{
	private EcbDownload ecbDownload;
	private SfvpDAO sfvpDAO;
	private SfvpKnjDAO sfvpknjDAO;
	private SimpleDateFormat dateFormat;
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static ECBImport uniqueInstance;
	
	public static ECBImport getInstance()
	{
		if (uniqueInstance == null)
		{
			uniqueInstance = new ECBImport();
		}
		return uniqueInstance;
	}
	
	private ECBImport()
	{
		dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	}

	public void downloadAndImport()
	{
		try
		{
			Log.print("ECB Import started");
			
			Log.debug("Connecting to database...");
			DB.getInstance().open();

			Log.debug("Preparing download...");
			ecbDownload = new EcbDownload();

			Log.debug("Initializing SFVP DAO...");
			sfvpDAO = new SfvpDAO(DB.getInstance().getCon());

			Log.debug("Initializing SFVPKNJ DAO");
			sfvpknjDAO = new SfvpKnjDAO(DB.getInstance().getCon());

			Log.debug("Starting import...");
			Log.print(importFromECB());

			Log.debug("Finished");
		}
		catch (Exception e)
		{
			Log.print(e);
		}
		finally
		{
			Log.debug("Closing connection to database...");
			DB.getInstance().close();
		}
	}

	private String importFromECB() throws SQLException
	{
		int sfvpUpdateCount = 0;
		int sfvpknjUpdateCount = 0;
		int sfvpknjInsertCount = 0;

		Log.debug("Downloading...");
		DownloadResult downloaded = ecbDownload.getLastHaircuts();
		Log.print("ECB Download Count: " + (downloaded.getHaircuts() != null ? downloaded.getHaircuts().size() : "null"));

		// With no download the loop is skipped and only the summary is built, reporting
		// downloaded=0 and the last day tried.
		if (downloaded.getHaircuts() != null)
		{
			List<Sfvp> sfvps = sfvpDAO.getAll();
			Log.print("SFVP Count: " + sfvps.size());

			// Loads the entries already stored for the download day, whose millis mark that day's
			// midnight.
			List<SfvpKnj> sfvpknjs = sfvpknjDAO.getAllByDate(new Date(downloaded.getDay().getMillis()));
			Log.print("SFVPKNJ Count (" + dateFormat.format(downloaded.getDay().toDate()) + "): " + sfvpknjs.size());

			for (Sfvp sfvp : sfvps)
			{
				Double haircut = downloaded.getHaircuts().get(sfvp.getIsin());

				// Eligible means the ISIN appears in the download: "D" with its haircut, otherwise
				// "N" with a null haircut.
				if (hasChanged(sfvp, haircut))
				{
					sfvp.setEcbeligible(haircut == null ? "N" : "D");
					sfvp.setHaircut(haircut);

					Log.debug("SFVP " + sfvp.getSfvp() + " changed. Saving...");
					sfvpDAO.save(sfvp);
					sfvpUpdateCount++;
				}

				if (haircut != null)
				{
					boolean entryExists = false;

					// Scans the day's entries for this security; on a differing haircut it saves
					// the new value and stops, while an equal haircut leaves the entry untouched
					// but still counts as existing.
					for (SfvpKnj sfvpknj : sfvpknjs)
					{
						if (sfvpknj.getSfvp().equals(sfvp.getSfvp()))
						{
							entryExists = true;
							if (!sfvpknj.getHaircut().equals(haircut))
							{
								sfvpknj.setHaircut(haircut);
								
								Log.debug("Updating SFVPKNJ " + sfvpknj.getIdsfvpknj());
								sfvpknjDAO.save(sfvpknj);
								sfvpknjUpdateCount++;
								break;
							}
						}
					}

					// No entry exists for this security and day yet, so a new one is created with
					// flag "D" and no id.
					if (!entryExists)
					{
						SfvpKnj sfvpknj = new SfvpKnj();
						sfvpknj.setDan(downloaded.getDay().toDate());
						sfvpknj.setEcbeligible("D");
						sfvpknj.setIsin(sfvp.getIsin());
						sfvpknj.setSfvp(sfvp.getSfvp());
						sfvpknj.setHaircut(haircut);
						
						Log.debug("Saving SFVPKNJ for " + sfvpknj.getSfvp());
						sfvpknjDAO.save(sfvpknj);
						sfvpknjInsertCount++;
					}
				}
			}
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("ECB Import: ");
		sb.append("day=" + dateFormat.format(downloaded.getDay().toDate()) + ", ");
		sb.append("downloaded=" + (downloaded.getHaircuts() != null ? downloaded.getHaircuts().size() : "0") + ", ");
		sb.append("SFVP updated=" + sfvpUpdateCount + ", ");
		sb.append("SFVPKNJ updated=" + sfvpknjUpdateCount + ", ");
		sb.append("SFVPKNJ inserted=" + sfvpknjInsertCount);

		return sb.toString();
	}

	/**
	 * Reports whether the stored flag or haircut differs from what the download implies. Example:
	 * stored "D"/0.5 with downloaded 0.5 gives false, and 0.6 gives true. A missing haircut
	 * expects "N", so it returns true at the flag check.
	 */
	private boolean hasChanged(Sfvp sfvp, Double haircut)
	{
		if (sfvp.getEcbeligible() == null)
		{
			return true;
		}
		
		if (!sfvp.getEcbeligible().equals(haircut == null ? "N" : "D"))
		{
			return true;
		}
		
		if (haircut == null && sfvp.getHaircut() != null)
		{
			return true;
		}
		
		if (haircut != null && sfvp.getHaircut() == null)
		{
			return true;
		}
		
		if (haircut != null && !sfvp.getHaircut().equals(haircut))
		{
			return true;
		}
		
		return false;
	}
	
}
