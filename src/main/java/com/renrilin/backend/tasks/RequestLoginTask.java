/*
 * A task that runs a login through LoginHelper with the first credentials passed and reports only
 * the numeric result code, never the token.
 */
package com.renrilin.backend.tasks;

import com.renrilin.backend.LoginCredentials;
import com.renrilin.backend.entity.api.BaseResponseItem;
import com.renrilin.backend.helpers.LoginHelper;
import com.renrilin.backend.interfaces.TaskUpdateInterface;

public class RequestLoginTask extends AbstractUpdateTask<BaseResponseItem, LoginCredentials>
{
	public RequestLoginTask(TaskUpdateInterface<BaseResponseItem> taskFace)
	{
		super(taskFace);
	}

	@Override
	protected Integer doTheTask(LoginCredentials... loginCredentials)
	{
		// Only the first argument is used; calling with no credentials throws an index exception.
		LoginHelper.LoginResult loginResult = LoginHelper.requestLogin(getTaskFace().getMeContext(), loginCredentials[0]);

		// The code stays 0 when the request did not throw, so a success and a failure without an
		// error code look the same here.
		result = loginResult.getResultCode();

		return result;
	}
}
