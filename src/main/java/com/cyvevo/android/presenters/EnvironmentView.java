/*
 * Callbacks a screen implements so EnvironmentPresenter can show loading, the environment list, a
 * failure, and a single environment.
 */
package com.cyvevo.android.presenters;

import com.cyvevo.android.model.EnvironmentPresentation;

import java.util.List;

public interface EnvironmentView {

    void displayLoading();

    void displayEnvironments(List<EnvironmentPresentation> environmentPresentations);

    void displayFailure();

    void displayCurrentEnvironment(EnvironmentPresentation environmentPresentation);
}
