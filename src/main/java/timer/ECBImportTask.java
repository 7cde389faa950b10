/*
 * Runs the shared ECBImport's full download and import each time the timer fires.
 */
package timer;

import java.util.TimerTask;

public class ECBImportTask extends TimerTask
{
	@Override
	public void run()
	{
		ECBImport.getInstance().downloadAndImport();
	}
}
