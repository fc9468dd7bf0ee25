/*
 * Declares the JAX-RPC service for the scan engine, giving its default endpoint address and
 * ScanEngineSoap proxies.
 */
package com.bridenia.STAT;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface ScanEngine extends Service {
    public java.lang.String getScanEngineSoapAddress();

    public ScanEngineSoap getScanEngineSoap() throws ServiceException;

    public ScanEngineSoap getScanEngineSoap(URL portAddress) throws ServiceException;
}
