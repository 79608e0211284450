package com.renrilin.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One REST request: path (relative to RestHelper's base URL), method and parameters, built with
 * {@link Builder}. A batch item carries several such requests, sent one after another.
 */
public class LoadItem
{

	private String loadPath;
	private String requestMethod;
	private final List<String[]> requestParams = new ArrayList<String[]>();
	private final List<LoadItem> batchItems = new ArrayList<LoadItem>();

	private LoadItem()
	{
	}

	public String getLoadPath()
	{
		return loadPath;
	}

	public String getRequestMethod()
	{
		return requestMethod;
	}

	/**
	 * Name and value pairs, in the order they were added.
	 */
	public List<String[]> getRequestParams()
	{
		return Collections.unmodifiableList(requestParams);
	}

	/**
	 * The value of the first parameter with this name, or null.
	 */
	public String getRequestParam(String key)
	{
		for (String[] param : requestParams)
		{
			if (param[0].equals(key))
			{
				return param[1];
			}
		}
		return null;
	}

	public boolean isBatch()
	{
		return !batchItems.isEmpty();
	}

	public List<LoadItem> getBatchItems()
	{
		return Collections.unmodifiableList(batchItems);
	}

	/**
	 * Sets the value of each parameter with this name; a request without it is left as it is.
	 */
	public void replaceRequestParams(String key, String value)
	{
		for (String[] param : requestParams)
		{
			if (param[0].equals(key))
			{
				param[1] = value;
			}
		}
	}

	public void replaceRequestParamsInBatch(String key, String value)
	{
		for (LoadItem item : batchItems)
		{
			item.replaceRequestParams(key, value);
		}
	}

	@Override
	public String toString()
	{
		return "LoadItem{" + requestMethod + " " + loadPath + (isBatch() ? ", batch of " + batchItems.size() : "") + '}';
	}

	public static class Builder
	{

		private final LoadItem loadItem = new LoadItem();

		public Builder()
		{
			loadItem.requestMethod = "GET";
		}

		public Builder setLoadPath(String loadPath)
		{
			loadItem.loadPath = loadPath;
			return this;
		}

		/**
		 * "GET" (the default), "POST", "PUT" or "DELETE".
		 */
		public Builder setRequestMethod(String requestMethod)
		{
			loadItem.requestMethod = requestMethod;
			return this;
		}

		public Builder addRequestParams(String name, String value)
		{
			loadItem.requestParams.add(new String[]{name, value});
			return this;
		}

		public Builder addBatchItem(LoadItem item)
		{
			loadItem.batchItems.add(item);
			return this;
		}

		public LoadItem build()
		{
			return loadItem;
		}
	}
}
