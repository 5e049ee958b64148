/*
 * ORMLite-backed NotedDao that keeps a set of noted external IDs, with one Noted row per ID when
 * rows are added through noteByExternalId. Lookups and deletes filter on the externalId column.
 */
package de.elvetec.deerberg_shopping_app.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import de.elvetec.deerberg_shopping_app.db.entities.Noted;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotedDaoImpl extends BaseDaoImpl<Noted, Integer> implements NotedDao {

    public NotedDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Noted.class);
    }

    @Override
    public void removeAll() throws SQLException {
        DeleteBuilder<Noted, Integer> db = this.deleteBuilder();
        this.delete(db.prepare());
    }

    @Override
    public void removeByExternalId(String externalId) throws SQLException {
        DeleteBuilder<Noted, Integer> db = this.deleteBuilder();
        // Deletes every row with this external ID, not just the first.
        db.where().eq("externalId", externalId);
        this.delete(db.prepare());
    }

    @Override
    public boolean isNoted(String externalId) throws SQLException {
        // queryForEq loads all matching rows; a non-empty list means the ID is noted.
        return !queryForEq("externalId", externalId).isEmpty();
    }

    @Override
    public void noteByExternalId(String externalId) throws SQLException {
        // Checking first keeps noteByExternalId idempotent: noting "A" twice leaves one row.
        if (!isNoted(externalId)) {
            Noted n = new Noted();
            n.setExternalId(externalId);
            create(n);
        }
    }

    @Override
    public List<String> getAll() throws SQLException {
        QueryBuilder<Noted, Integer> qb = this.queryBuilder();
        List<Noted> allNotes = query(qb.prepare());

        // External IDs are copied in the order the query returns the rows; an empty table gives an
        // empty list.
        List<String> extIds = new ArrayList<String>(allNotes.size());
        for (Noted noted : allNotes) {
            extIds.add(noted.getExternalId());
        }

        return extIds;
    }

    @Override
    public int getCount() throws SQLException {
        QueryBuilder<Noted, Integer> qb = this.queryBuilder();
        qb.setCountOf(true);
        // The count comes back as a long and is narrowed to int, which holds counts only up to
        // Integer.MAX_VALUE.
        long countOf = countOf(qb.prepare());
        return (int) countOf;
    }
}
