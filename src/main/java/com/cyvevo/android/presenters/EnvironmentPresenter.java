/*
 * Connects an EnvironmentView to the environment data sources. fetchEnvironments and
 * refreshEnvironments both show the loading state and start an asynchronous fetch of
 * Constants.ENVIRONMENT_IDS, passing the presenter itself as listener and the local purchase
 * manager along. The fetcher replies through environmentsFetched or environmentsFetchFailure,
 * which send the list and the stored current environment, or the failure, to the view. Selecting
 * saves the environment's id as current only when it differs from the stored one and then previews
 * it. Previewing fetches one presentation directly and shows it without saving anything.
 */
package com.cyvevo.android.presenters;

import com.cyvevo.android.fetchers.EnvironmentPresentationFetcher;
import com.cyvevo.android.fetchers.EnvironmentPresentationFetcherListener;
import com.cyvevo.android.managers.CurrentEnvironmentManager;
import com.cyvevo.android.managers.PurchaseEnvironmentsLocalManager;
import com.cyvevo.android.model.EnvironmentPresentation;
import com.cyvevo.android.util.Constants;

import java.util.List;

public class EnvironmentPresenter implements EnvironmentPresentationFetcherListener {

    private EnvironmentView environmentView;
    private EnvironmentPresentationFetcher environmentPresentationFetcher;
    private CurrentEnvironmentManager currentEnvironmentManager;
    private PurchaseEnvironmentsLocalManager purchaseEnvironmentsLocalManager;

    public EnvironmentPresenter(EnvironmentView environmentView,
                                EnvironmentPresentationFetcher environmentPresentationFetcher,
                                CurrentEnvironmentManager currentEnvironmentManager,
                                PurchaseEnvironmentsLocalManager purchaseEnvironmentsLocalManager) {
        this.environmentView = environmentView;
        this.environmentPresentationFetcher = environmentPresentationFetcher;
        this.currentEnvironmentManager = currentEnvironmentManager;
        this.purchaseEnvironmentsLocalManager = purchaseEnvironmentsLocalManager;
    }

    public void fetchEnvironments() {
        environmentView.displayLoading();
        environmentPresentationFetcher.fetchEnvironmentsPresentationsAsync(Constants.ENVIRONMENT_IDS, this, purchaseEnvironmentsLocalManager);
    }

    public void refreshEnvironments() {
        environmentView.displayLoading();
        environmentPresentationFetcher.fetchEnvironmentsPresentationsAsync(Constants.ENVIRONMENT_IDS, this, purchaseEnvironmentsLocalManager);
    }

    @Override
    public void environmentsFetched(List<EnvironmentPresentation> environmentPresentations) {
        environmentView.displayEnvironments(environmentPresentations);
        // The current environment is read after the list is shown, so the view gets whichever id
        // was last saved through selectEnvironment.
        environmentView.displayCurrentEnvironment(currentEnvironmentManager.fetchCurrentEnvironmentPresentation());
    }

    @Override
    public void environmentsFetchFailure() {
        environmentView.displayFailure();
    }

    public void selectEnvironment(EnvironmentPresentation environmentPresentation) {
        // The save is skipped when the ids already match, but the preview still runs, so the view
        // is redrawn either way.
        if (!isCurrentEnvironmentPresentation(environmentPresentation)) {
            currentEnvironmentManager.saveCurrentEnvironment(environmentPresentation.getEnvironmentId());
        }

        previewEnvironment(environmentPresentation);
    }

    private boolean isCurrentEnvironmentPresentation(EnvironmentPresentation environmentPresentation) {
        // Ids are compared with equals, so two different presentation objects with the same id
        // count as the current one.
        return currentEnvironmentManager.fetchCurrentEnvironmentPresentation().getEnvironmentId().equals(environmentPresentation.getEnvironmentId());
    }

    public void previewEnvironment(EnvironmentPresentation environmentPresentation) {
        environmentView.displayCurrentEnvironment(
                environmentPresentationFetcher.fetchEnvironmentPresentation(environmentPresentation.getEnvironmentId(), false));
    }

}
