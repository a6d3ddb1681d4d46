package com.quavetor.graphql;

import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

/**
 * The main interface to the GraphQL controller.
 */
public interface IGraphQlController {
	/**
	 * Adds a device as a pending enrolment using the given mutation.
	 * 
	 * @param schema
	 * @param request
	 * @param mutation
	 * @param resourceBundle
	 * @return a CompletableFuture<String> with the result of the enrolment
	 */
	public CompletableFuture<String> addPendingEnrolment(GraphQlSchema schema, PendingEnrolmentRequest request, String mutation, ResourceBundle resourceBundle);
	
	/**
	 * Gets the GraphQL schema from the server.
	 * 
	 * @param resourceBundle
	 * @return CompletableFuture<GraphQlSchema> - the schema
	 */
	public CompletableFuture<GraphQlSchema> getSchema(ResourceBundle resourceBundle);
	
	/**
	 * Convenience class for setting the fields used in the device enrolment calls
	 */
	public final class PendingEnrolmentRequest {

		/**
		 * Name, instance id and IP address are fixed at construction; every other value is
		 * optional and stays null until its setter is called.
		 */
		private String mName;
		private String mInstanceId;
		private String mIpAddress;
		private String mManfId;
		private String mManfName;
		private String mModelId;
		private String mModelName;
		private String mDanteModelId;
		private String mDanteModelName;
		private String mSwVersion;
		private String mDeviceUuid;
		/**
		 * Boxed so that null can mean "not stated", distinct from false.
		 */
		private Boolean mFqdnSupported;
		
		/**
		 * No argument is checked here; null values are stored as given.
		 */
		public PendingEnrolmentRequest(String name, String instanceIdString, String ipAddress) {
			mName = name;
			mInstanceId = instanceIdString;
			mIpAddress = ipAddress;
		}
		
		public String getName() {
			return mName;
		}
		public String getInstanceId() {
			return mInstanceId;
		}
		public String getIpAddress() {
			return mIpAddress;
		}
		public void setFqdnSupported(Boolean fqdnSupported) {
			mFqdnSupported = fqdnSupported;
		}
		public void setManfId(String manfId) {
			mManfId = manfId;
		}
		public void setManfName(String manfName) {
			mManfName = manfName;
		}
		public void setModelId(String modelId) {
			mModelId = modelId;
		}
		public void setModelName(String modelName) {
			mModelName = modelName;
		}
		public void setDanteModelId(String danteModelId) {
			mDanteModelId = danteModelId;
		}
		public void setDanteModelName(String danteModelName) {
			mDanteModelName = danteModelName;
		}
		public void setSwVersion(String swVersion) {
			mSwVersion = swVersion;
		}
		public void setDeviceUuid(String deviceUuid) {
			mDeviceUuid = deviceUuid;
		}
		public Boolean getFqdnSupported() {
			return mFqdnSupported;
		}
		public String getManfId() {
			return mManfId;
		}
		public String getManfName() {
			return mManfName;
		}
		public String getModelId() {
			return mModelId;
		}
		public String getModelName() {
			return mModelName;
		}
		public String getDanteModelId() {
			return mDanteModelId;
		}
		public String getDanteModelName() {
			return mDanteModelName;
		}
		public String getSwVersion() {
			return mSwVersion;
		}
		public String getDeviceUuid() {
			return mDeviceUuid;
		}
	}
}
