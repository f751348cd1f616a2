/* Stand-in for the Baidu map SDK's SearchResult: only the members this app calls. */
package com.baidu.mapapi.search.core;

/** What a search answered; error says whether it found anything. */
public class SearchResult {
	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
