/*
 * Downloads the client jar from the client service with a bearer token and streams it into a
 * sibling .part file while progress notifications go through the notifier. setAccessToken and
 * setDownloadFile must be called before execute(). The response handler then checks an optional
 * SHA-256 header and moves the part file onto the target path only when the check passes. It
 * returns the file, or an empty result otherwise.
 */
package eu.dalteza.walter.launcher.application.requests;

import com.google.common.io.ByteStreams;

import de.valteq.walter.core.notifier.api.Notifier;
import de.valteq.walter.misc.Hash;

import eu.dalteza.walter.launcher.application.notifications.ProgressNotification;
import eu.dalteza.walter.launcher.i18n.WalterClientLauncherI18n;
import eu.dalteza.walter.launcher.utils.ProgressInputStream;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Optional;

import javax.inject.Inject;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadRequest extends Request<File> implements WalterClientLauncherI18n {

  private static final Logger log = LogManager.getLogger(DownloadRequest.class);

  private final Notifier notifier;
  private String accessToken;
  private Path downloadFile;

  @Inject
  public DownloadRequest(CloseableHttpClient client, Notifier notifier) {
    super(client);

    this.notifier = notifier;
  }

  public DownloadRequest setAccessToken(String accessToken) {
    this.accessToken = accessToken;
    return this;
  }

  public DownloadRequest setDownloadFile(Path downloadFile) {
    this.downloadFile = downloadFile;
    return this;
  }

  @Override
  public Optional<File> execute() throws Exception {
    var request = RequestBuilder.get(String.format("%s/%s", getHost(), "client/download"))
        .addHeader("Authorization", String.format("Bearer %s", accessToken))
        .build();
    return getConnectionClient().execute(request, this::processResponse);
  }

  private Optional<File> processResponse(HttpResponse response) throws IOException {
    File result = null;
    if (response.getStatusLine().getStatusCode() == 200) {
      // A missing Content-Length header gives the progress stream a size of 0.
      var size = Optional.ofNullable(response.getFirstHeader("Content-Length"))
          .map(NameValuePair::getValue)
          .map(Long::parseLong)
          .orElse(0L);
      // For a target bin/walter_v1.2.jar the bytes first go to bin/walter_v1.2.jar.part, so a
      // failed copy leaves the final name untouched.
      var partFile = downloadFile.getParent().resolve(String.format("%s.part", downloadFile.getFileName().toString()));
      // Both streams are closed when this block ends, before the part file is hashed or moved.
      try (var in = new ProgressInputStream(response.getEntity().getContent(), size, (progress) -> notifier.notify(
          ProgressNotification.of(translate("downloadWalterClient")).withProgress(progress)));
          var out = Files.newOutputStream(partFile, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
        ByteStreams.copy(in, out);
      }
      var sha256SUM = Optional.ofNullable(response.getFirstHeader("SHA256SUM")).map(NameValuePair::getValue).orElse("");
      // An absent SHA256SUM header skips the check. A present header must equal the value
      // Hash.sha256 computes for the part file; otherwise the part file is deleted and the result
      // is empty.
      if (sha256SUM.isEmpty() || Hash.sha256(partFile.toFile()).equals(sha256SUM)) {
        // Without a copy option, Files.move throws if the target file already exists.
        Files.move(partFile, downloadFile);
        result = downloadFile.toFile();
      } else {
        Files.deleteIfExists(partFile);
      }
    } else {
      // Any status other than 200 is only logged and yields an empty result.
      log.error(response.getStatusLine().getReasonPhrase());
    }
    return Optional.ofNullable(result);
  }

}
