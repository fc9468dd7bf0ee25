/*
 * Creates Apache Axis client stubs for the ScanEngineSoap port. Every path builds a
 * ScanEngineSoapStub bound to this service, at either the fixed default address or a caller-given
 * URL. It then names the stub's port with the settable WSDD service name, so set that name before
 * asking for a stub. The generic getPort calls lead to the same stub creation, and getPorts
 * reports the one port this service knows.
 */
package com.bridenia.STAT;

public class ScanEngineLocator extends org.apache.axis.client.Service implements ScanEngine {

    public ScanEngineLocator() {
    }

    // Use to get a proxy class for ScanEngineSoap
    private final java.lang.String ScanEngineSoap_address = "http://localhost/STATScanner/Soapbox.dll?Handler=ScanEngine";

    public java.lang.String getScanEngineSoapAddress() {
        return ScanEngineSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String ScanEngineSoapWSDDServiceName = "ScanEngineSoap";

    public java.lang.String getScanEngineSoapWSDDServiceName() {
        return ScanEngineSoapWSDDServiceName;
    }

    public void setScanEngineSoapWSDDServiceName(java.lang.String name) {
        ScanEngineSoapWSDDServiceName = name;
    }

    public ScanEngineSoap getScanEngineSoap() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // A malformed default address is wrapped in a ServiceException, the same exception the
            // stub-creating overload declares.
            endpoint = new java.net.URL(ScanEngineSoap_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getScanEngineSoap(endpoint);
    }

    public ScanEngineSoap getScanEngineSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // An AxisFault while building the stub is swallowed and null is returned, so callers
            // of either getScanEngineSoap must check for null.
            ScanEngineSoapStub _stub = new ScanEngineSoapStub(portAddress, this);
            _stub.setPortName(getScanEngineSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }


    // Use to get a proxy class for ScanEngineSoap
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Accepts ScanEngineSoap or any supertype of it. A null class makes isAssignableFrom
            // throw, and the Throwable catch turns that into a ServiceException.
            if (com.bridenia.STAT.ScanEngineSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                ScanEngineSoapStub _stub = new ScanEngineSoapStub(new java.net.URL(ScanEngineSoap_address), this);
                _stub.setPortName(getScanEngineSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part of the QName is compared, so the namespace is ignored. A match
        // returns the default-address stub whatever interface was requested.
        if ("ScanEngineSoap".equals(inputPortName)) {
            return getScanEngineSoap();
        }
        else  {
            // Other port names still need a ScanEngineSoap-compatible interface, and the stub is
            // renamed to the full given QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("STATScanner/Soapbox.dll/ScanEngine", "ScanEngine");
    }

    private java.util.HashSet ports = null;

    /**
     * The port set is built on the first call and reused afterwards.
     */
    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("ScanEngineSoap"));
        }
        return ports.iterator();
    }

}
