/*
 * Builds a composite X509 trust manager. createDefault always adds the platform's default trust
 * manager, then loads a PKCS12 store from a resource and adds a second manager for it when that
 * store holds any entries. Client and server checks try the managers in that order and accept as
 * soon as one does, so a chain trusted by either the JVM's authorities or the bundled certificates
 * passes. The accepted issuers are the issuers of all the managers put together.
 */
package eu.dalteza.walter.launcher.application.requests;

import eu.dalteza.walter.launcher.utils.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts what the JVM's default trust store trusts and, besides, the certificates of a PKCS12 trust
 * store.
 */
public class TrustManagerDelegate implements X509TrustManager {

  /**
   * The password the bundled store is loaded with.
   */
  private static final char[] PASSWORD = "changeit".toCharArray();

  private final List<X509TrustManager> trustManagers;

  private TrustManagerDelegate(List<X509TrustManager> trustManagers) {
    this.trustManagers = trustManagers;
  }

  public static TrustManagerDelegate createDefault(String location)
      throws NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
    var trustManagers = new ArrayList<X509TrustManager>();
    // A null key store makes the factory use the JVM's default trust store.
    trustManagers.add(trustManager(null));
    var keyStore = KeyStore.getInstance("PKCS12");
    // If the stream is null, KeyStore.load sets up an empty store, which the size check below then
    // leaves out.
    try (InputStream in = Resource.stream(location)) {
      keyStore.load(in, PASSWORD);
    }
    // An empty store would add a manager that trusts nothing, so a second manager is added only
    // when the store has entries.
    if (keyStore.size() > 0) {
      trustManagers.add(trustManager(keyStore));
    }
    return new TrustManagerDelegate(trustManagers);
  }

  private static X509TrustManager trustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
    // Takes the first X509TrustManager the factory offers; if it offers none, that is reported as
    // a KeyStoreException.
    var factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    factory.init(keyStore);
    for (TrustManager trustManager : factory.getTrustManagers()) {
      if (trustManager instanceof X509TrustManager) {
        return (X509TrustManager) trustManager;
      }
    }
    throw new KeyStoreException("No X509TrustManager");
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    check(chain, authType, true);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    check(chain, authType, false);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    // Concatenates the issuer lists; issuers found in both stores appear twice.
    return trustManagers.stream().flatMap(tm -> Arrays.stream(tm.getAcceptedIssuers())).toArray(X509Certificate[]::new);
  }

  /** Passes when one of the trust managers accepts the chain, else throws the last refusal. */
  private void check(X509Certificate[] chain, String authType, boolean client) throws CertificateException {
    // The list always holds the default manager, so the loop runs at least once, and refusal is
    // never null when it is thrown.
    CertificateException refusal = null;
    for (X509TrustManager trustManager : trustManagers) {
      try {
        if (client) {
          trustManager.checkClientTrusted(chain, authType);
        } else {
          trustManager.checkServerTrusted(chain, authType);
        }
        // The first manager to accept ends the check; later managers are not asked.
        return;
      } catch (CertificateException e) {
        refusal = e;
      }
    }
    throw refusal;
  }

}
