/*
 * Drives the model through the states UNAVAILABLE, QUERYING_SCHEMA and READY. Each transition runs
 * the exit step of the old state and then the entry step of the new one, under the object's lock.
 * Entering QUERYING_SCHEMA asks the controller for the schema; success moves to READY and stores
 * the schema, and failure falls back to UNAVAILABLE.
 */
package com.quavetor.graphql;

import com.quavetor.util.Log;

import java.util.concurrent.CompletableFuture;

/**
 * Controls the building of a {@link com.quavetor.graphql.GraphQlModel GraphQl
 * Model}.
 */
public class GraphQlModelBuilder implements Log.ISource {

	private static enum State {
		UNAVAILABLE, QUERYING_SCHEMA, READY
	};

	private State mState;
	private boolean mChangingState;

	private Log mLog;

	private IGraphQlController mGraphQlController;

	private CompletableFuture<GraphQlSchema> mQueryFuture;

	private IGraphQlModel mModel;

	public GraphQlModelBuilder(Log log, IGraphQlModel graphQlModel, IGraphQlController graphQlController) {

		mModel = graphQlModel;
		mGraphQlController = graphQlController;

		mLog = log;

		mState = State.UNAVAILABLE;
		mChangingState = false;
		mQueryFuture = null;
	}

	protected synchronized void toLogicState(State state) {
		if (mState == state)
			return;

		// Marks a transition in progress; with assertions enabled, a nested transition started
		// during exit or entry fails here.
		assert (mChangingState == false);
		mChangingState = true;

		try {
			mLog.log(Log.INFO, this, "exiting state " + mState.toString());
			exitLogicState();
			mLog.log(Log.INFO, this, "exited state " + mState.toString());
			mState = state;
			mLog.log(Log.INFO, this, "entering state " + mState.toString());
			enterLogicState();
			mLog.log(Log.INFO, this, "entered state " + mState.toString());
		} finally {
			mChangingState = false;
		}
	}

	protected void exitLogicState() {
		if (mState == State.QUERYING_SCHEMA) {
			if (!mQueryFuture.isDone()) {
				// cancel in flight request
				mQueryFuture.cancel(true);
			}
			// Clearing the field makes any later completion of this future fail the identity check
			// in the callbacks, so it is ignored.
			mQueryFuture = null;
		}
		
		if (mState == State.READY) {
			// clean out model as it will soon be stale
			mModel.setSchema(null);
			
			mModel.asJson().clear();
		}
	}

	protected void enterLogicState() {
		if (mState == State.QUERYING_SCHEMA) {
			CompletableFuture<GraphQlSchema> future = mGraphQlController.getSchema(null);
			mQueryFuture = future;

			future.thenAccept( (schemaJson) -> {
				synchronized(this) {
					if (mQueryFuture != future)
						return;
					// The move to READY comes first because entering READY clears the model's
					// JSON; storing the schema afterwards keeps it from being wiped.
					toLogicState(State.READY);
					mModel.setSchema(schemaJson);
				}
			});

			// Set completion method when future fails
			future.exceptionally( (exception) -> {
				synchronized(this) {
					if (mQueryFuture != future)
						return null;
					toLogicState(State.UNAVAILABLE);
				}
				return null;
			});
		}
		
		if (mState == State.READY) {
			// delete model content
			mModel.asJson().clear();
		}
	}

	public void rebuild() {
		// Passing through UNAVAILABLE first empties a READY model or drops an in-flight query, so
		// the new query starts from a clean model.
		toLogicState(State.UNAVAILABLE);
		toLogicState(State.QUERYING_SCHEMA);
	}

	public void stop() {
		toLogicState(State.UNAVAILABLE);
	}

	@Override
	public String getLogSourceName() {
		return getClass().getName();
	}

}
