package com.veltebex.lthandmap.sns;

/** A table of the favourites screen: counted by SQL, its rows removed by command ("del", id). */
public interface SnsDataSource {
	int queryCount(String sql);

	void execute(String command, String id);
}
