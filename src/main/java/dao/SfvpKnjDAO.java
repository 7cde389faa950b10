/*
 * Reads and writes the sfvpknj table, which holds sfvp values stored per day (dan), through a
 * connection owned by the caller. getAllByDate returns every row for one date. save updates the
 * row when the object already has a positive id. Otherwise it takes a new id from a database
 * sequence and inserts a row.
 */
package dao;

import app.Log;

import entity.SfvpKnj;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SfvpKnj holds values valid on selected day in time.
 * 
 */
public class SfvpKnjDAO {

	private Connection con;

	public SfvpKnjDAO(Connection con) {
		this.con = con;
	}

	public List<SfvpKnj> getAllByDate(Date dan) throws SQLException {
		List<SfvpKnj> entries = new ArrayList<SfvpKnj>();

		PreparedStatement s = con
				.prepareStatement("select idsfvpknj, sfvp, isin, ecb_eligible_dn, haircut, dan from sfvpknj where dan=?");
		try {
			s.setDate(1, dan);
			ResultSet rs = s.executeQuery();

			if (rs != null) {
				while (rs.next()) {
					entries.add(getSfvpKnjFromRecord(rs));
				}
			}
		} finally {
			s.close();
		}
		return entries;
	}

	/**
	 * No wasNull checks follow these getters, so a NULL sfvp or haircut is read as 0 and 0.0. Any
	 * error is logged and yields a null entry.
	 */
	private SfvpKnj getSfvpKnjFromRecord(ResultSet rs) {
		SfvpKnj entry = new SfvpKnj();
		try {
			entry.setIdsfvpknj(rs.getInt(1));
			entry.setSfvp(rs.getInt(2));
			entry.setIsin(rs.getString(3));
			entry.setEcbeligible(rs.getString(4));
			entry.setHaircut(rs.getDouble(5));
			entry.setDan(rs.getDate(6));
		} catch (Exception e) {
			Log.print("SfvpKnjDAO.getSfvpKnjFromRecord", e);
			entry = null;
		}
		return entry;
	}

	public SfvpKnj save(SfvpKnj sfvpknj) throws SQLException {
		PreparedStatement s;
		// An id of null or zero or less, such as 0, means a new row. The assigned id is stored on
		// the passed object, so the caller sees it after the insert.
		if (sfvpknj.getIdsfvpknj() != null && sfvpknj.getIdsfvpknj() > 0) {
			s = con.prepareStatement("update sfvpknj set sfvp=?, isin=?, ecb_eligible_dn=?, haircut=?, dan=? where idsfvpknj=?");
			s.setInt(1, sfvpknj.getSfvp());
			s.setString(2, sfvpknj.getIsin());
			s.setString(3, sfvpknj.getEcbeligible());
			s.setDouble(4, sfvpknj.getHaircut());
			// dan must be non-null because getTime is called on it. Copying the millisecond value
			// produces the java.sql.Date that JDBC expects.
			s.setDate(5, new Date(sfvpknj.getDan().getTime()));
			s.setInt(6, sfvpknj.getIdsfvpknj());
		} else {
			sfvpknj.setIdsfvpknj(getNextSequence());
			s = con.prepareStatement("insert into sfvpknj (idsfvpknj, sfvp, isin, ecb_eligible_dn, haircut, dan) values (?,?,?,?,?,?)");
			s.setInt(1, sfvpknj.getIdsfvpknj());
			s.setInt(2, sfvpknj.getSfvp());
			s.setString(3, sfvpknj.getIsin());
			s.setString(4, sfvpknj.getEcbeligible());
			s.setDouble(5, sfvpknj.getHaircut());
			s.setDate(6, new Date(sfvpknj.getDan().getTime()));
		}
		try {
			s.executeUpdate();
		} finally {
			s.close();
		}
		return sfvpknj;
	}

	/**
	 * Reads nextval of the Oracle sequence from dual. It returns the value from the last row, or
	 * null if no row comes back. The value is consumed even if the following insert fails.
	 */
	private Integer getNextSequence() throws SQLException {
		Integer id = null;
		PreparedStatement seq = con.prepareStatement("select IDSFVPKNJ_PK_SEQ.nextval num from dual");
		ResultSet rs = seq.executeQuery();
		while (rs.next()) {
			id = rs.getInt(1);
		}
		rs.close();
		seq.close();
		return id;
	}
}
