/*
 * Response carrying parsed output as a string array on top of BaseResponse; Lombok equality also
 * compares the superclass fields.
 */
package com.cytatix.model.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ParserSuccessResponse extends BaseResponse {
    private String[] content;
}
