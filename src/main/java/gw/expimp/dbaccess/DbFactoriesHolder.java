/*
 * Keeps process-wide input and output DataSourceFactory references and a DbAccessGeneratorsFactory
 * in the single INSTANCE. Callers install them with setFactories and read them through the
 * getters, which return null until then.
 */
package gw.expimp.dbaccess;

import java.util.concurrent.atomic.AtomicReference;

public final class DbFactoriesHolder {

	public static final DbFactoriesHolder INSTANCE = new DbFactoriesHolder();

	private final AtomicReference<DataSourceFactory> inputDataSourceFactory = new AtomicReference<>();
	private final AtomicReference<DataSourceFactory> outputDataSourceFactory = new AtomicReference<>();
	private final AtomicReference<DbAccessGeneratorsFactory> dbAccessGeneratorsFactory = new AtomicReference<>();

	private DbFactoriesHolder() {
	}

	public DataSourceFactory inputDataSourceFactory() {
		return inputDataSourceFactory.get();
	}

	public DataSourceFactory outputDataSourceFactory() {
		return outputDataSourceFactory.get();
	}

	public DbAccessGeneratorsFactory dbAccessGeneratorsFactory() {
		return dbAccessGeneratorsFactory.get();
	}

	/**
	 * Each set is atomic alone but the three are not set together, so a concurrent reader may see
	 * old and new factories mixed.
	 */
	public void setFactories(
			DataSourceFactory _inputDataSourceFactory,
			DataSourceFactory _outputDataSourceFactory,
			DbAccessGeneratorsFactory _dbAccessGeneratorsFactory
	) {
		inputDataSourceFactory.set(_inputDataSourceFactory);
		outputDataSourceFactory.set(_outputDataSourceFactory);
		dbAccessGeneratorsFactory.set(_dbAccessGeneratorsFactory);
	}
}
