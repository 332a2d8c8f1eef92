package com.galdalor.buildingblocks.multitenancy.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * Multi-tenant DataSource over a single target DataSource: every connection it hands out is first
 * prepared for the current thread's tenant by {@link #doPrepareConnection(Connection)}.
 */
public abstract class SingleSourceTenantAwareDataSource extends DelegatingDataSource {

    protected SingleSourceTenantAwareDataSource(DataSource targetDataSource) {
        super(targetDataSource);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return prepareConnection(super.getConnection());
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return prepareConnection(super.getConnection(username, password));
    }

    private Connection prepareConnection(Connection connection) throws SQLException {
        try {
            return doPrepareConnection(connection);
        } catch (SQLException | RuntimeException e) {
            connection.close();
            throw e;
        }
    }

    /**
     * Prepares a connection of the target DataSource for the current thread's tenant.
     */
    protected abstract Connection doPrepareConnection(Connection connection) throws SQLException;
}
