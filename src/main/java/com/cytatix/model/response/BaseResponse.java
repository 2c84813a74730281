package com.cytatix.model.response;

import lombok.Data;

/**
 * Parent of the responses of the model part.
 */
@Data
public class BaseResponse {
}
