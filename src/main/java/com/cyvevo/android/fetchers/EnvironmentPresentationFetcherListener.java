/*
 * Receives the result of an async presentation fetch: the built list on success, or a signal of
 * failure.
 */
package com.cyvevo.android.fetchers;

import com.cyvevo.android.model.EnvironmentPresentation;

import java.util.List;

public interface EnvironmentPresentationFetcherListener {
    void environmentsFetched(List<EnvironmentPresentation> environmentPresentations);
    void environmentsFetchFailure();
}
