/*
 * Reads and updates rows of the sfvp table through a JDBC connection supplied by the caller, and
 * never closes that connection. getAll maps every row to an Sfvp. save writes back only the
 * eligibility flag and haircut of an existing row, matched by its sfvp id.
 */
package dao;

import app.Log;

import entity.Sfvp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the sfvp table.
 * 
 */
public class SfvpDAO {

	private Connection con;

	public SfvpDAO(Connection con) {
		this.con = con;
	}

	public List<Sfvp> getAll() throws SQLException {
		List<Sfvp> entries = new ArrayList<Sfvp>();

		Statement s = con.createStatement();
		try {
			s.execute("select sfvp, isin, ecb_eligible_dn, haircut from sfvp");
			ResultSet rs = s.getResultSet();

			if (rs != null) {
				while (rs.next()) {
					entries.add(getSfvpFromRecord(rs));
				}
			}
		} finally {
			// Closing the statement in finally also closes its result set, even when reading a row
			// throws.
			s.close();
		}
		return entries;
	}

	/**
	 * getDouble returns 0.0 for SQL NULL, so the wasNull check keeps a missing haircut distinct
	 * from a real 0. On any error, this method logs it and returns null, which getAll adds to the
	 * list as a null element.
	 */
	private Sfvp getSfvpFromRecord(ResultSet rs) {
		Sfvp entry = new Sfvp();
		try {
			entry.setSfvp(rs.getInt(1));
			entry.setIsin(rs.getString(2));
			if (rs.wasNull()) {
				entry.setIsin(null);
			}
			entry.setEcbeligible(rs.getString(3));
			if (rs.wasNull()) {
				entry.setEcbeligible(null);
			}
			entry.setHaircut(rs.getDouble(4));
			if (rs.wasNull()) {
				entry.setHaircut(null);
			}
		} catch (Exception e) {
			Log.print("SfvpDAO.getSfvpFromRecord", e);
			entry = null;
		}
		return entry;
	}

	/**
	 * If no row has this id, zero rows are updated without an error and the object is still
	 * returned. Null fields are written as SQL NULL.
	 */
	public Sfvp save(Sfvp sfvp) throws SQLException {
		PreparedStatement s = con.prepareStatement("update sfvp set ecb_eligible_dn=?, haircut=? where sfvp=?");

		try {
			if (sfvp.getEcbeligible() == null) {
				s.setNull(1, Types.VARCHAR);
			} else {
				s.setString(1, sfvp.getEcbeligible());
			}

			if (sfvp.getHaircut() == null) {
				s.setNull(2, Types.FLOAT);
			} else {
				s.setDouble(2, sfvp.getHaircut());
			}

			s.setInt(3, sfvp.getSfvp());

			Log.debug("Saving " + sfvp.toString());
			s.executeUpdate();

			Log.debug("Executed update for " + sfvp.toString());
		} finally {
			s.close();
		}
		return sfvp;
	}
}
