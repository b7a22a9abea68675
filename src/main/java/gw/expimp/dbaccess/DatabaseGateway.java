/*
 * Runs SQL statements through JDBC against a DataSource, binding Java values as statement
 * parameters. Each update or select is paired in a QueryExecution with a function that binds
 * values and executes it, and a QueryRunner then applies that function on a fresh connection.
 * Updates go through the transactional runner, which runs the whole list on one connection and
 * commits or rolls back as a unit. Selects go through the non-transactional runner, and their rows
 * are turned into results by a caller-supplied RowMapper.
 */
package gw.expimp.dbaccess;

import gw.api.database.spatial.SpatialPoint;
import gw.entity.TypeKey;
import gw.expimp.utils.CollectionUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseGateway {

	private static final Logger log = LoggerFactory.getLogger(DatabaseGateway.class);

	/**
	 * Used only for selects; its transaction hooks do nothing, so the connection's own autocommit
	 * setting applies.
	 */
	private final QueryRunner queryRunner;
	/**
	 * Used only for updates, so a list of statements succeeds or fails together.
	 */
	private final QueryRunner transactionalQueryRunner;

	public DatabaseGateway(DataSource dataSource) {
		this.queryRunner = new NonTransactionalQueryRunner(dataSource);
		this.transactionalQueryRunner = new TransactionalQueryRunner(dataSource);
	}

	public void executeUpdateQuery(String query) {
		executeUpdateQueries(Collections.singletonList(new QueryInstance(query)));
	}

	public void executeUpdateQuery(String query, Object[] values) {
		executeUpdateQueries(Collections.singletonList(new QueryInstance(query, values)));
	}

	public void executeUpdateQuery(QueryInstance queryInstance) {
		executeUpdateQueries(Collections.singletonList(queryInstance));
	}

	/**
	 * The execution functions are built before any connection is opened, and all of them run in
	 * list order within one transaction. For example, two instances, one with no values and one
	 * with three value arrays, become a plain executeUpdate followed by a three-row batch.
	 * Failures inside a statement arrive already wrapped as RuntimeException by runQuery, so the
	 * SQLException caught here comes from getting the connection, changing autocommit or
	 * committing.
	 */
	public void executeUpdateQueries(List<QueryInstance> queries) {
		final QueryExecution[] updateQueryExecutions = queries.stream()
				.map(query -> new QueryExecution(query, executeUpdate(query.getValuesList())))
				.toArray(QueryExecution[]::new);
		try {
			transactionalQueryRunner.runUpdateQueries(updateQueryExecutions);
		} catch (SQLException e) {
			log.error("Error during execution of update queries: ", e);
			throw new RuntimeException(e);
		}
	}

	public <RESULT> List<RESULT> executeSelectQuery(String query, Object[] values, RowMapper<RESULT> rowMapper) {
		final QueryInstance queryInstance = new QueryInstance(query, values);
		return executeSelectQuery(queryInstance, rowMapper);
	}

	public <RESULT> List<RESULT> executeSelectQuery(QueryInstance queryInstance, RowMapper<RESULT> rowMapper) {
		final QueryExecution selectQueryExecution = new QueryExecution(
				queryInstance,
				executeSelectWithValues(CollectionUtils.single(queryInstance.getValuesList()))
		);
		try {
			return queryRunner.runSelectQuery(selectQueryExecution, rowMapper);
		} catch (SQLException e) {
			log.error("Error during execution of select queries: ", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Picks the execution style from the number of value arrays: none runs the statement unbound,
	 * one binds and runs it once, and two or more run it as a JDBC batch.
	 */
	private SqlFunction<PreparedStatement, Optional<ResultSet>> executeUpdate(List<Object[]> valuesList) {
		if (valuesList.isEmpty()) {
			return executeUpdate();
		} else if (valuesList.size() == 1) {
			return executeUpdateWithValues(CollectionUtils.single(valuesList));
		} else {
			return executeUpdateBatchWithValues(valuesList);
		}
	}

	private SqlFunction<PreparedStatement, Optional<ResultSet>> executeUpdate() {
		return (stm) -> {
			stm.executeUpdate();
			return Optional.empty();
		};
	}

	private SqlFunction<PreparedStatement, Optional<ResultSet>> executeUpdateWithValues(Object[] values) {
		return (stm) -> {
			setValues(values, stm);
			stm.executeUpdate();
			return Optional.empty();
		};
	}

	/**
	 * All arrays are bound on the same statement, and each addBatch records the current parameters
	 * before the next array overwrites them. With three arrays that gives three addBatch calls and
	 * one executeBatch.
	 */
	private SqlFunction<PreparedStatement, Optional<ResultSet>> executeUpdateBatchWithValues(List<Object[]> valuesList) {
		return (stm) -> {
			for (Object[] values : valuesList) {
				setValues(values, stm);
				stm.addBatch();
			}
			stm.executeBatch();
			return Optional.empty();
		};
	}

	/**
	 * The ResultSet is returned still open; the results handler reads it inside runQuery before
	 * the statement, and with it the ResultSet, is closed.
	 */
	private SqlFunction<PreparedStatement, Optional<ResultSet>> executeSelectWithValues(Object[] values) {
		return (stm) -> {
			setValues(values, stm);
			return Optional.of(stm.executeQuery());
		};
	}

	private void setValues(Object[] values, PreparedStatement stm) throws SQLException {
		// The array position is passed as is; setParamValue adds one because JDBC parameter
		// indexes start at 1.
		for (int i = 0; i < values.length; i++) {
			setParamValue(stm, values[i], i);
		}
	}

	/**
	 * Checks run in this order, and any Date subclass is sent as a Timestamp carrying the same
	 * milliseconds. For example, an Integer 42 at array position 0 becomes setInt(1, 42). TypeKey
	 * values are stored as their code and SpatialPoint values as well-known text.
	 */
	private void setParamValue(PreparedStatement stm, Object val, int index) throws SQLException {
		if (val instanceof String) {
			stm.setString(index + 1, (String) val);
		} else if (val instanceof Boolean) {
			stm.setBoolean(index + 1, (Boolean) val);
		} else if (val instanceof Integer) {
			stm.setInt(index + 1, (Integer) val);
		} else if (val instanceof Long) {
			stm.setLong(index + 1, (Long) val);
		} else if (val instanceof Float) {
			stm.setFloat(index + 1, (Float) val);
		} else if (val instanceof Double) {
			stm.setDouble(index + 1, (Double) val);
		} else if (val instanceof BigDecimal) {
			stm.setBigDecimal(index + 1, (BigDecimal) val);
		} else if (val instanceof Date) {
			stm.setTimestamp(index + 1, new Timestamp(((Date) val).getTime()));
		} else if (val instanceof TypeKey) {
			stm.setString(index + 1, ((TypeKey) val).getCode());
		} else if (val instanceof SpatialPoint) {
			stm.setString(index + 1, ((SpatialPoint) val).getWellKnownText());
		} else if (val == null) {
			throw new IllegalArgumentException("Null values are currently not supported as parameter values. " +
					"The solution is to remove null values from query declaration");
		} else {
			throw new IllegalArgumentException("No JDBC parameter mapping for Java type: " + val.getClass().getName());
		}
	}

	/**
	 * Template for running queries: the subclasses supply only the transaction hooks called around
	 * the shared run logic.
	 */
	private static abstract class QueryRunner {

		private static final String CONNECTION_ERROR_MESSAGE = "Could not close connection";
		private static final String STATEMENT_ERROR_MESSAGE = "Could not close statement";

		private final DataSource dataSource;

		public QueryRunner(DataSource _dataSource) {
			this.dataSource = _dataSource;
		}

		/**
		 * Returns whether autocommit was actually switched off, so the finally block restores only
		 * what this run changed.
		 */
		protected abstract boolean disableAutoCommit(Connection con) throws SQLException;

		protected abstract void commit(Connection con) throws SQLException;

		protected abstract void rollback(Connection connection);

		protected abstract void enableAutoCommitIfNeeded(Connection con, boolean autoCommitDisabled);

		public void runUpdateQueries(QueryExecution[] queryExecutions) throws SQLException {
			runQueries(queryExecutions, emptyResultsHandler());
		}

		public <RESULT> List<RESULT> runSelectQuery(QueryExecution queryExecution, RowMapper<RESULT> rowMapper) throws SQLException {
			return runQueries(new QueryExecution[]{queryExecution}, mapSelectResultsHandler(rowMapper));
		}

		/**
		 * getConnection is outside the try, so a failure there skips rollback and close. Any later
		 * exception triggers rollback and is rethrown, and the finally block always restores
		 * autocommit and closes the connection.
		 */
		private <RESULT> List<RESULT> runQueries(
				QueryExecution[] queryExecutions,
				SqlFunction<Optional<ResultSet>, List<RESULT>> resultsHandler
		)
				throws SQLException {
			Connection con = dataSource.getConnection();
			boolean autoCommitDisabled = false;
			try {
				autoCommitDisabled = disableAutoCommit(con);
				// The stream is sequential, so statements run in array order and the first failure
				// stops the ones after it. Per-query lists are flattened into a single result
				// list.
				final List<RESULT> queryResponses = Arrays.stream(queryExecutions)
						.map(queryExecution -> runQuery(con, queryExecution, resultsHandler))
						.flatMap(Collection::stream)
						.collect(Collectors.toList());
				commit(con);
				return queryResponses;
			} catch (Exception e) {
				rollback(con);
				throw e;
			} finally {
				enableAutoCommitIfNeeded(con, autoCommitDisabled);
				close(con, CONNECTION_ERROR_MESSAGE);
			}
		}

		private <RESULT> List<RESULT> runQuery(Connection con,
											   QueryExecution queryExecution,
											   SqlFunction<Optional<ResultSet>, List<RESULT>> resultsHandler) {
			PreparedStatement stm = null;
			try {
				// Each query gets its own PreparedStatement, closed in finally whether or not it
				// succeeded.
				stm = con.prepareStatement(queryExecution.getQueryInstance().getQuery());
				final Optional<ResultSet> response = queryExecution.getExecution().apply(stm);
				return resultsHandler.apply(response);
			} catch (Exception e) {
				// Any failure, including a RowMapper error, is rethrown with the query's text so
				// the caller can see which statement failed.
				throw new RuntimeException("Error while executing query: " + queryExecution.getQueryInstance().toString(), e);
			} finally {
				close(stm, STATEMENT_ERROR_MESSAGE);
			}
		}

		/**
		 * Updates yield no rows, so their responses are discarded.
		 */
		private SqlFunction<Optional<ResultSet>, List<Void>> emptyResultsHandler() {
			return (queryResponses) -> Collections.emptyList();
		}

		private <RESULT> SqlFunction<Optional<ResultSet>, List<RESULT>> mapSelectResultsHandler(RowMapper<RESULT> rowMapper) {
			return (queryResponse) -> {
				if (!queryResponse.isPresent()) return Collections.emptyList();
				final ResultSet resultSet = queryResponse.get();
				final List<RESULT> results = new LinkedList<>();
				while (resultSet.next()) {
					results.add(rowMapper.map(resultSet));
				}
				return results;
			};
		}

		/**
		 * Close errors are logged, not thrown, so they cannot hide a returned result or the
		 * exception already propagating.
		 */
		private void close(AutoCloseable closeable, String errorMessage) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (Exception e) {
					log.error(errorMessage, e);
				}
			}
		}
	}

	private static class TransactionalQueryRunner extends QueryRunner {

		public TransactionalQueryRunner(DataSource _dataSource) {
			super(_dataSource);
		}

		protected boolean disableAutoCommit(Connection con) throws SQLException {
			// A connection already in manual-commit mode is left as is and reported as unchanged,
			// but commit or rollback is still called on it.
			if (con.getAutoCommit()) {
				con.setAutoCommit(false);
				return true;
			}
			return false;
		}

		protected void commit(Connection con) throws SQLException {
			con.commit();
		}

		/**
		 * Rollback errors are only logged so that the original exception propagates from
		 * runQueries.
		 */
		protected void rollback(Connection connection) {
			try {
				connection.rollback();
			} catch (Exception e) {
				log.error("Could not rollback database transaction", e);
			}
		}

		protected void enableAutoCommitIfNeeded(Connection con, boolean autoCommitDisabled) {
			if (autoCommitDisabled) {
				try {
					con.setAutoCommit(true);
				} catch (Exception e) {
					log.error("Could not reenable autocommit option on connection", e);
				}
			}
		}
	}

	/**
	 * Every hook is a no-op, so each statement is committed or not according to the connection's
	 * autocommit setting.
	 */
	private static class NonTransactionalQueryRunner extends QueryRunner {

		public NonTransactionalQueryRunner(DataSource _dataSource) {
			super(_dataSource);
		}

		protected boolean disableAutoCommit(Connection con) {
			return false;
		}

		protected void commit(Connection con) {
		}

		protected void rollback(Connection connection) {
		}

		protected void enableAutoCommitIfNeeded(Connection con, boolean autoCommitDisabled) {
		}
	}

	/**
	 * Pairs a query with the function that binds its values and executes it, so the runner can
	 * prepare the statement before calling that function.
	 */
	private static class QueryExecution {

		private final QueryInstance queryInstance;
		private final SqlFunction<PreparedStatement, Optional<ResultSet>> execution;

		public QueryExecution(QueryInstance _queryInstance, SqlFunction<PreparedStatement, Optional<ResultSet>> _execution) {
			this.queryInstance = _queryInstance;
			this.execution = _execution;
		}

		public QueryInstance getQueryInstance() {
			return queryInstance;
		}

		public SqlFunction<PreparedStatement, Optional<ResultSet>> getExecution() {
			return execution;
		}
	}

	/**
	 * Like a plain function but allowed to throw SQLException, which runQuery catches and wraps.
	 */
	private interface SqlFunction<T, R> {

		R apply(T input) throws SQLException;
	}
}
