package com.callalin.arena.models;

/**
 * ArenaNetwork 객체가 처리할 때의 콜백 코드
 */
public interface ArenaNetworkDelegate {
	void requestComepete(ArenaNetworkResult result);
	void requestError(Exception exception, int requestTag);	
}
