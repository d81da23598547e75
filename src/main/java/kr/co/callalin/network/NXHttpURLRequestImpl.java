package kr.co.callalin.network;

/**
 * NXHttpURLRequest와 NXHttpURLRequestTask의 공통 인터페이스
 */
public interface NXHttpURLRequestImpl
{
}
