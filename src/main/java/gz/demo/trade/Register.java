package gz.demo.trade;

/** LoginActivity加确认密码，成功以1返回 */
public class Register extends LoginActivity {
}
